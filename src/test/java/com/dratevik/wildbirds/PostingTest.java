/*
 * Drives the posting and contest screens end to end under Robolectric and checks the results.
 * Checks cover started intents, toasts, dialogs and the state the host's stub server keeps in
 * `host.server.state` and `host.server.calls`. A typical post chains the helpers in a fixed order:
 * `issueScreen`, a click on the first grid cell, `choose`, `pickAndCrop`, `taggerIntent`, starting
 * the tagger, `addTag`, then `complete`. `pickAndCrop` requires the album pick to be the next
 * started-for-result intent, followed by the crop. Each test gets a new `AppHost` in `setUp`, and
 * `tearDown` stops it.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.modules.user.issue.IssueImageAddTagActivity;
import com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity;
import com.dratevik.wildbirds.stubserver.HomeApis;
import com.dratevik.wildbirds.ui.view.sticker.util.EffectUtil;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs U1-U3: posting a UGC item with photos and tags, the tag and sticker editor, the self-picture contest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingTest {

    /**
     * Limit in milliseconds handed to every `AppHost.waitFor` that checks server calls, toasts,
     * finishing or list contents.
     */
    private static final long WAIT = 8000;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Created before each test; the server calls and state the tests assert on are read
        // through this instance.
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test as well, so the host is stopped either way.
        host.stop();
    }

    // ---- helpers ----


    /** Signs in, opens the main screen and taps its issue slot. */
    private static IssueActivity issueScreen(String mobile, String password) throws Exception {
        // Tab index 2 does not show a page here; it starts `IssueActivity`, which the test catches
        // as the next started intent and launches itself.
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Started intents are dropped before the tab switch so that `nextStarted` below returns
        // the intent the switch started, not one queued while the main screen opened.
        AppHost.dropStarted();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Intent next = AppHost.nextStarted(3000);
        assertEquals(IssueActivity.class.getName(), next.getComponent().getClassName());
        return (IssueActivity) AppHost.start(next);
    }

    /**
     * Helpers that use this assume the dialog they need is the one shown last; an earlier dialog
     * still open is never looked at.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the album/camera chooser. */
    private static void choose(int index) {
        // Position and id are both the row index, and no row view is passed. The tests rely on row
        // 0 starting the album pick and row 1 the camera capture.
        ListView rows = (ListView) dialog().findViewById(R.id.dp);
        rows.performItemClick(null, index, index);
        AppHost.idle();
    }

    /** Clicks the shown view with exactly this text (or its clickable parent) in a dialog or screen. */
    private static void press(View root, String text) {
        // Walks the views in the order `all` returns them and acts on the first shown `TextView`
        // whose whole text equals `text`. It then climbs from that view through its parents and
        // clicks the nearest clickable one, so a label inside a clickable row clicks the row. The
        // climb stops at a parent that is not a `View`. When no match leads to a clickable view,
        // the error lists every text under `root`.
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.isClickable()) {
                        p.performClick();
                        AppHost.idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing clickable shows " + text + " in " + AppHost.texts(root));
    }

    /**
     * Preorder walk: the view itself, then each child subtree in index order, so the earlier a
     * view sits in the hierarchy, the earlier `press` finds it.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<View>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * One string per toast shown so far, each joined from the texts in its view. Tests search this
     * list with `contains`, so order does not matter.
     */
    private static List<String> toasts() {
        List<String> out = new ArrayList<String>();
        for (Toast t : shadowOf(AppHost.app()).getShownToasts()) {
            out.add(String.join("", AppHost.texts(t.getView())));
        }
        return out;
    }

    /**
     * Null when no toast has been shown; otherwise only the newest one, so a check right after a
     * click sees that click's toast.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.join("", AppHost.texts(t.getView()));
    }

    /** What the system's media store answers when a camera intent hands it a file: its content uri. */
    static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * True as soon as the stub server has recorded a call with this api name, false if none
     * arrives within `WAIT`.
     */
    private boolean called(String api) throws InterruptedException {
        return AppHost.waitFor(() -> host.server.calls.contains(api), WAIT);
    }

    /** Answers the album picker, then the crop that follows, with a JPEG of the given size. */
    private static void pickAndCrop(Activity a, int size) throws Exception {
        // The steps must come in this order: the album pick is answered first, and only then does
        // the screen start the crop checked next.
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result intent sent back is empty, so the picture has to exist already at the
        // path of the crop's "output" uri; the test writes it there itself.
        File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        // A square bitmap: with `size` 600 both sides are 600, and the posting test later expects
        // the stored width to equal the height. With 300 both sides fall under the 500 px minimum.
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        // Proves the written file decodes before the crop result is delivered, so a failure later
        // cannot come from an unreadable file.
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event goes straight to
        // `v`, skipping the window, and is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        AppHost.idle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** In the tag editor: taps the picture at (x, y), picks the kind of tag and types it. */
    private static void addTag(Activity tagger, float x, float y, int kind, String text) {
        // The view's `R.id.hu` visibility is checked after the first tap; when it is not visible,
        // the same spot is tapped once more.
        View layer = tagger.findViewById(R.id.ht);
        tap(layer, x, y);
        if (tagger.findViewById(R.id.hu).getVisibility() != View.VISIBLE) {
            tap(layer, x, y);
        }
        // `kind` is the id clicked to pick the tag kind. In the editor test, a tag added with
        // `R.id.hh` comes back with type 0 and one added with `R.id.hi` with type 2.
        tagger.findViewById(kind).performClick();
        AppHost.idle();
        // The text dialog is taken as the latest dialog, so it has to be the one the kind click
        // opened.
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.bQ)).setText(text);
        edit.findViewById(R.id.bT).performClick();
        AppHost.idle();
    }

    /** Opens the tag editor the issue screen started for its cropped picture. */
    private static ShadowActivity.IntentForResult taggerIntent(Activity issue) throws Exception {
        // The returned request is kept so that `complete` can deliver the tagger's result against
        // the same intent the issue screen started.
        ShadowActivity.IntentForResult next = shadowOf(issue).getNextStartedActivityForResult();
        assertEquals(IssueImageAddTagActivity.class.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** Completes the tag editor and hands its result back to the issue screen. */
    private static void complete(Activity issue, ShadowActivity.IntentForResult started, Activity tagger) throws Exception {
        // The tagger has to finish with `RESULT_OK`. Its result intent is then passed on by hand,
        // because no real activity stack hands it back to the issue screen.
        tagger.findViewById(R.id.gu).performClick();
        AppHost.idle();
        assertTrue(AppHost.waitFor(tagger::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(tagger).getResultCode());
        shadowOf(issue).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(tagger).getResultIntent());
        AppHost.idle();
    }

    private JsonObject lastItem() {
        // The newest stored item, taken as the last element. Callers use it only after a post has
        // added one; an empty list makes the get fail.
        JsonArray items = host.server.state.list("items");
        return items.get(items.size() - 1).getAsJsonObject();
    }

    // ---- U1 post a UGC item ----

    @Test
    public void u1_postWithPhotoAndTagOpensItsDetailWithTheAward() throws Exception {
        IssueActivity issue = issueScreen("13800000001", "birds123");
        // The issue screen's texts have to include this label before anything is typed.
        assertTrue(AppHost.texts(issue).contains("个人秀"));
        // the rules page
        issue.findViewById(R.id.hv).performClick();
        // The click must start an intent whose "url" extra names the content rules page.
        Intent rules = AppHost.nextStarted(2000);
        assertTrue(rules.getStringExtra("url").contains("issue_content_rules.html"));

        ((EditText) issue.findViewById(R.id.hx)).setText("Owl at the feeder");
        ((EditText) issue.findViewById(R.id.hf)).setText("It came back three nights running.");
        GridView grid = (GridView) issue.findViewById(R.id.hg);
        // Cell 0 of the picture grid is where a picture is added from while the grid is still
        // empty.
        grid.getChildAt(0).findViewById(R.id.he).performClick();
        AppHost.idle();
        choose(0); // 从相册选择
        pickAndCrop(issue, 600);
        ShadowActivity.IntentForResult started = taggerIntent(issue);
        Activity tagger = AppHost.start(started.intent);
        tagger.findViewById(R.id.hl).performClick(); // tags
        addTag(tagger, 100, 120, R.id.hh, "Owl feeder Co");
        complete(issue, started, tagger);
        // With one picture added and tagged, the grid adapter reports two entries.
        assertEquals(2, grid.getAdapter().getCount());

        // Clears earlier intents so the next one caught is the one the publish click starts.
        AppHost.dropStarted();
        issue.findViewById(R.id.gu).performClick(); // 发布
        Intent view = AppHost.nextStarted(WAIT);
        assertNotNull(view);
        // The failure message carries the intent and the recorded server calls for diagnosis.
        assertEquals(view.toString() + " " + host.server.calls, Intent.ACTION_VIEW, view.getAction());
        JsonObject item = lastItem();
        long typeId = item.get("typeId").getAsLong();
        // The link names the stored item's typeId. For example, typeId 42 gives a data string
        // ending in "detail?from=issue&isUgc=1&type=0&typeId=42".
        assertTrue(view.getDataString().endsWith("detail?from=issue&isUgc=1&type=0&typeId=" + typeId));
        // After publishing, the issue screen has to close itself.
        assertTrue(AppHost.waitFor(issue::isFinishing, WAIT));
        assertEquals("Owl at the feeder", item.get("title").getAsString());
        assertEquals("u1001", item.get("userName").getAsString());
        // A new post is stored with audit flag 0 and also appears in the user's content list.
        assertEquals(0, item.get("auditFlag").getAsInt());
        assertTrue(host.server.state.list("userContents").contains(item));
        // the picture row: the upload measured, the tag kept
        JsonArray rows = host.server.state.seed.getAsJsonObject("details").getAsJsonArray("1:0:" + typeId);
        JsonObject picture = rows.get(1).getAsJsonObject();
        assertTrue(picture.get("width").getAsInt() > 0 && picture.get("width").getAsInt() == picture.get("height").getAsInt());
        // The label field is a JSON string holding an array of tags; the first tag's content must
        // be the text typed in `addTag`.
        JsonElement tag = JsonParser.parseString(picture.get("label").getAsString()).getAsJsonArray().get(0);
        assertEquals("Owl feeder Co", tag.getAsJsonObject().get("content").getAsString());
        // the post's award (the coin task "Post a find") was paid and shown
        assertEquals(130, host.server.state.user("u1001").get("coin").getAsInt());
        assertTrue(toasts().toString(), AppHost.waitFor(() -> toasts().contains("口袋又鼓了！10枚小金币和20个经验值归你啦"), WAIT));
        assertTrue(toasts().contains("上传成功，野鸟客服会火速审核"));

        // the link opens the new item's detail through the launcher
        Intent link = new Intent(view).setClassName(AppHost.app(), "com.dratevik.wildbirds.core.resourcelocator.LauncherActivity");
        AppHost.start(link);
        Intent detail = AppHost.nextStarted(3000);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = AppHost.start(detail);
        // The detail screen loads asynchronously, so its texts are waited on before the title is
        // checked.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(shown).toString().contains("It came back three nights running."), WAIT));
        assertTrue(AppHost.texts(shown).toString().contains("Owl at the feeder"));
        // and the poster's own page lists it (waiting for review)
        Activity page = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.user.userpage.UserpageActivity.class)
                .putExtra("user_name", "u1001").putExtra("nick_name", "Heron"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(page).contains("Owl at the feeder"), WAIT));
    }

    @Test
    public void u1_rulesRefuseBadInputAndTheChooserOpensAlbumOrCamera() throws Exception {
        IssueActivity issue = issueScreen("13800000001", "birds123");
        View publish = issue.findViewById(R.id.gu);
        EditText title = (EditText) issue.findViewById(R.id.hx);
        EditText content = (EditText) issue.findViewById(R.id.hf);
        // Each click shows the first rule the current input breaks, so the input is corrected one
        // field at a time to reach the next rule.
        publish.performClick();
        assertEquals("标题不能为空", toast());
        // 31 characters, one over the 30-character limit named in the toast.
        title.setText("0123456789012345678901234567890");
        publish.performClick();
        assertEquals("标题不能超过30个字", toast());
        title.setText("Owl");
        publish.performClick();
        assertEquals("内容不能为空", toast());
        // `new char[1001]` is 1001 NUL characters, each replaced by the same CJK character, which
        // the content rule must reject as too long.
        content.setText(new String(new char[1001]).replace('\0', '鸟')); // 2002 GBK bytes
        publish.performClick();
        assertEquals("内容过长", toast());
        content.setText("Hoot");
        publish.performClick();
        assertEquals("请添加图片", toast());
        // None of the refused clicks may reach the upload api.
        assertFalse(host.server.calls.contains("wb_api_ugcitem_upload"));

        // the chooser: row 0 is the album, row 1 the camera
        View add = ((GridView) issue.findViewById(R.id.hg)).getChildAt(0).findViewById(R.id.he);
        add.performClick();
        AppHost.idle();
        choose(0);
        assertEquals(Intent.ACTION_PICK, shadowOf(issue).getNextStartedActivityForResult().intent.getAction());
        add.performClick();
        AppHost.idle();
        // The provider is set up before row 1 is picked; the camera intent must then carry an
        // `EXTRA_OUTPUT` target.
        org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, "media"); // the system's media scanner
        choose(1);
        Intent camera = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // a crop smaller than 500 px is refused before the tag editor
        add.performClick();
        AppHost.idle();
        choose(0);
        // A 300 px square crop must be refused with the minimum-size toast.
        pickAndCrop(issue, 300);
        assertEquals("图片宽高不得小于500像素", toast());
        // Drains every remaining started-for-result intent and checks that none of them opens the
        // tag editor.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(issue).getNextStartedActivityForResult()) != null;) {
            assertFalse(IssueImageAddTagActivity.class.getName().equals(r.intent.getComponent().getClassName()));
        }
    }

    /**
     * Reads the draft bytes kept under "ugc_cache". Any `Throwable` turns into null, so a missing
     * draft and a failed read both count as no draft.
     */
    private static byte[] draft() {
        try {
            return com.dratevik.wildbirds.utils.IOUtils.getBytesAt(com.dratevik.wildbirds.utils.IOUtils.POSITION.EXTERNAL, "ugc_cache");
        } catch (Throwable t) {
            return null;
        }
    }

    @Test
    public void u1_theDraftIsKeptUntilDiscarded() throws Exception {
        IssueActivity first = issueScreen("13800000001", "birds123");
        // The screen opened through the main tab is closed; the rest of the test uses one built by
        // a controller, so its pause and resume can be driven.
        first.finish();
        org.robolectric.android.controller.ActivityController<IssueActivity> c =
                org.robolectric.Robolectric.buildActivity(IssueActivity.class).setup();
        IssueActivity issue = c.get();
        ((EditText) issue.findViewById(R.id.hx)).setText("Draft title");
        ((EditText) issue.findViewById(R.id.hf)).setText("Draft text");
        issue.onBackPressed(); // asks first; 取消 keeps editing
        // Pressing the cancel button must leave the screen open with the typed text.
        press(dialog().getWindow().getDecorView(), "取消");
        assertFalse(issue.isFinishing());
        // Pausing and resuming the screen is the step after which the draft must show up in
        // storage.
        c.pause().resume();
        assertTrue(AppHost.waitFor(() -> draft() != null, WAIT)); // kept through IOUtils
        // a new issue screen gets the draft back
        IssueActivity again = (IssueActivity) AppHost.start(new Intent(AppHost.app(), IssueActivity.class));
        assertTrue(AppHost.waitFor(() -> "Draft title".equals(((EditText) again.findViewById(R.id.hx)).getText().toString()), WAIT));
        assertEquals("Draft text", ((EditText) again.findViewById(R.id.hf)).getText().toString());
        // discarding it: 确定 closes and drops the draft
        again.onBackPressed();
        // Confirming closes the screen, and the stored draft must then disappear.
        press(dialog().getWindow().getDecorView(), "确定");
        assertTrue(again.isFinishing());
        assertTrue(AppHost.waitFor(() -> draft() == null, WAIT));
        IssueActivity third = (IssueActivity) AppHost.start(new Intent(AppHost.app(), IssueActivity.class));
        // The condition is always false, so this only waits 500 ms and leaves the new screen time
        // to restore a draft if one were still stored.
        AppHost.waitFor(() -> false, 500);
        assertEquals("", ((EditText) third.findViewById(R.id.hx)).getText().toString());
    }

    @Test
    public void u1_aSilencedUserGetsTheForbidSpeakDialog() throws Exception {
        // The user is added to the silenced list before signing in, so the server knows it from
        // the first call.
        host.server.state.list("silenced").add("u1001");
        IssueActivity issue = issueScreen("13800000001", "birds123");
        ((EditText) issue.findViewById(R.id.hx)).setText("Owl");
        ((EditText) issue.findViewById(R.id.hf)).setText("Hoot");
        ((GridView) issue.findViewById(R.id.hg)).getChildAt(0).findViewById(R.id.he).performClick();
        AppHost.idle();
        choose(0);
        pickAndCrop(issue, 600);
        ShadowActivity.IntentForResult started = taggerIntent(issue);
        Activity tagger = AppHost.start(started.intent);
        tagger.findViewById(R.id.gu).performClick(); // no tag, no sticker: 下次再说 saves anyway
        press(dialog().getWindow().getDecorView(), "下次再说");
        assertTrue(AppHost.waitFor(tagger::isFinishing, WAIT));
        shadowOf(issue).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(tagger).getResultIntent());
        AppHost.idle();
        // The item count before publishing; it must not change, and the screen must stay open
        // behind the warning dialog.
        int before = host.server.state.list("items").size();
        issue.findViewById(R.id.gu).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(dialog().getWindow().getDecorView()).contains("您已被禁言，暂时不能发布内容"), WAIT));
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("警告"));
        assertEquals(before, host.server.state.list("items").size());
        assertFalse(issue.isFinishing());
    }

    // ---- U2 tag and sticker editor ----

    @Test
    public void u2_stickersAndTagsAreDraggedDeletedAndReturned() throws Exception {
        IssueActivity issue = issueScreen("13800000001", "birds123");
        ((GridView) issue.findViewById(R.id.hg)).getChildAt(0).findViewById(R.id.he).performClick();
        AppHost.idle();
        choose(0);
        pickAndCrop(issue, 600);
        ShadowActivity.IntentForResult started = taggerIntent(issue);
        Activity tagger = AppHost.start(started.intent);
        // The tagger opens with the sticker strip shown.
        assertTrue(AppHost.texts(tagger).contains("添加鸟迹"));

        // the sticker strip: a tap puts a sticker on the picture
        HListView strip = (HListView) tagger.findViewById(R.id.hp);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip offers exactly the entries in `EffectUtil.addonList`, and there must be at
        // least one.
        assertEquals(EffectUtil.addonList.size(), strip.getAdapter().getCount());
        assertTrue(strip.getAdapter().getCount() > 0);
        strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
        AppHost.idle();
        // `EffectUtil.addedStickers` is a static list; this test expects exactly one sticker after
        // one tap.
        assertEquals(1, EffectUtil.addedStickers.size());

        // tags: brand, price, location; one too long
        tagger.findViewById(R.id.hl).performClick();
        // Clicking `R.id.hl` hides the sticker strip.
        assertEquals(View.GONE, strip.getVisibility());
        FrameLayout layer = (FrameLayout) tagger.findViewById(R.id.ht);
        addTag(tagger, 40, 40, R.id.hh, "Zeiss");
        addTag(tagger, 40, 120, R.id.hj, "999");
        addTag(tagger, 40, 200, R.id.hi, "Lake Road");
        // 21 letters, one over the 20-character limit named in the toast; the refused tag adds no
        // child, so the layer holds 3.
        addTag(tagger, 40, 260, R.id.hh, "ABCDEFGHIJKLMNOPQRSTU");
        assertEquals("不可超过20个字符哦", toast());
        assertEquals(3, layer.getChildCount());

        // drag the brand tag 60 px right and 30 down
        View brand = layer.getChildAt(0);
        // The left margin recorded before the drag.
        int left = ((FrameLayout.LayoutParams) brand.getLayoutParams()).leftMargin;
        // Down at (50, 50) and move to (110, 80) is a shift of 60 right and 30 down, so the left
        // margin must grow by exactly 60.
        touch(brand, MotionEvent.ACTION_DOWN, 50, 50);
        touch(brand, MotionEvent.ACTION_MOVE, 110, 80);
        touch(brand, MotionEvent.ACTION_UP, 110, 80);
        assertEquals(left + 60, ((FrameLayout.LayoutParams) brand.getLayoutParams()).leftMargin);
        // a tap on the price tag asks, 确定 deletes it
        tap(layer.getChildAt(1), 5, 5);
        press(dialog().getWindow().getDecorView(), "确定");
        assertEquals(2, layer.getChildCount());

        // Size of the picture file before the tagger finishes, to check later that the sticker was
        // drawn into it.
        long before = new File(started.intent.getStringExtra("image_file_path")).length();
        complete(issue, started, tagger);
        Intent result = shadowOf(tagger).getResultIntent();
        JsonArray tags = JsonParser.parseString(result.getStringExtra("image_tags")).getAsJsonArray();
        assertEquals(2, tags.size());
        JsonObject first = tags.get(0).getAsJsonObject();
        assertEquals("Zeiss", first.get("content").getAsString());
        assertEquals(0, first.get("type").getAsInt());
        // xScale is the tag's left margin divided by the screen width. For example, a margin of
        // 100 on a 480 px screen gives about 0.2083, checked to within 0.001.
        assertEquals((left + 60) * 1.0 / tagger.getResources().getDisplayMetrics().widthPixels, first.get("xScale").getAsDouble(), 0.001);
        assertEquals("Lake Road", tags.get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(2, tags.get(1).getAsJsonObject().get("type").getAsInt());
        // the picture with its sticker was written back in place
        File saved = new File(result.getStringExtra("image_file_path"));
        // The returned path must point to a non-empty file whose size differs from before, showing
        // the file was rewritten.
        assertTrue(saved.length() > 0 && saved.length() != before);
        assertEquals(2, ((GridView) issue.findViewById(R.id.hg)).getAdapter().getCount());
    }

    // ---- U3 self-picture contest ----

    /** Signs in and opens the contest from the profile tab. */
    private Activity contest(String mobile, String password) throws Exception {
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        AppHost.idle();
        AppHost.dropStarted();
        main.findViewById(R.id.ke).performClick();
        Intent next = AppHost.nextStarted(3000);
        assertEquals(SelfPictureActivity.class.getName(), next.getComponent().getClassName());
        Activity a = AppHost.start(next);
        // The screen must request the activity list and show the spring contest's title before any
        // test step runs.
        assertTrue(called("wb_api_get_activity_list"));
        assertTrue(AppHost.waitFor(() -> "Spring selfie with birds".equals(((TextView) a.findViewById(R.id.gy)).getText().toString()), WAIT));
        return a;
    }

    /** The list of the hot (0) or new (1) page: the pager's pages in the order it added them. */
    private static ListView page(Activity a, int page) {
        // Uses the pager's child views by index, which follows the order the pages were added, not
        // the page currently shown.
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.rJ);
        return (ListView) pager.getChildAt(page).findViewById(R.id.swipe_listview);
    }

    /** The rows (two entries each) of the hot (0) or new (1) page. */
    private static List<List<String>> rows(Activity a, int page) {
        ListView list = page(a, page);
        // Header rows are skipped by reading the wrapped adapter. A list with no adapter yields no
        // rows.
        android.widget.ListAdapter data = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<List<String>> out = new ArrayList<List<String>>();
        for (int i = 0; data != null && i < data.getCount(); i++) {
            // Each data row is inflated fresh and reduced to its texts; a row holds two entries.
            out.add(AppHost.texts(data.getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void u3_contestListsPickerAndEntryUpload() throws Exception {
        Activity a = contest("13800000001", "birds123");
        // hot: most supported first; new: newest first; the waiting entry is not listed
        assertTrue(AppHost.waitFor(() -> rows(a, 0).size() == 1 && rows(a, 1).size() == 1, WAIT));
        // The hot row must show Kestrel before Official, and the new row must show them in the
        // opposite order.
        assertTrue(rows(a, 0).get(0).toString(), rows(a, 0).get(0).indexOf("Kestrel") < rows(a, 0).get(0).indexOf("Official"));
        assertTrue(rows(a, 1).get(0).indexOf("Official") < rows(a, 1).get(0).indexOf("Kestrel"));
        assertTrue(called("wb_api_get_self_picture_status_by_uuid"));

        // no entry of one's own yet: nothing to canvass for
        a.findViewById(R.id.mF).performClick();
        // This user has no passed entry yet, so `R.id.mF` must only show the canvassing toast.
        assertEquals("需要发布自拍并成功审核通过才可以拉票哦", toast());

        // upload an entry: album, crop, image upload, then the entry
        a.findViewById(R.id.mE).performClick();
        AppHost.idle();
        choose(0);
        pickAndCrop(a, 600);
        assertTrue(AppHost.waitFor(() -> toasts().contains("上传成功，野鸟客服会火速审核"), WAIT));
        JsonObject entry = lastItem();
        assertEquals("act-spring", entry.get("activityUuid").getAsString());
        assertEquals("u1001", entry.get("userName").getAsString());
        assertEquals(0, entry.get("auditFlag").getAsInt());
        // The stored entry's cover url must match an image the server received.
        assertTrue(host.server.state.images.containsKey(entry.get("coverPicUrl").getAsString()));
        // the new page shows it at the top, waiting for review
        AppHost.advance(600);
        assertTrue(AppHost.waitFor(() -> rows(a, 1).get(0).toString().contains("Heron"), WAIT));
        // After the upload, the pager must show page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.rJ)).getCurrentItem());

        // a second one within the minute is refused as too frequent
        ShadowToast.reset();
        a.findViewById(R.id.mE).performClick();
        AppHost.idle();
        choose(0);
        pickAndCrop(a, 600);
        assertTrue(AppHost.waitFor(() -> toasts().contains("您上传频率太高啦，请歇会儿在传吧"), WAIT));

        // the picker: the ended winter contest
        a.findViewById(R.id.gx).performClick();
        AppHost.idle();
        android.widget.PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.swipe_listview);
        // Two contests are offered; picking position 1 switches to the ended winter one.
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        AppHost.idle();
        assertEquals("Winter feeder selfie", ((TextView) a.findViewById(R.id.gy)).getText().toString());
        // The winter contest has a single entry, so the hot and new rows must match and must not
        // include Official's entry.
        assertTrue(AppHost.waitFor(() -> rows(a, 0).size() == 1 && rows(a, 0).get(0).toString().equals(rows(a, 1).get(0).toString())
                && !rows(a, 0).get(0).toString().contains("Official"), WAIT));
        a.findViewById(R.id.mE).performClick();
        // Uploading to the ended contest is refused right away with a toast.
        assertEquals("本期活动已结束", toast());
    }

    @Test
    public void u3_supportAndShareAPassedEntry() throws Exception {
        // A second account, whose own entry has passed review.
        Activity a = contest("13800000002", "birds456");
        assertTrue(AppHost.waitFor(() -> rows(a, 0).size() == 1, WAIT));
        // support Official's entry (the right one of the hot row)
        ListView list = page(a, 0);
        // Position `getHeaderViewsCount()` is the first data row once the header rows are passed.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.mC).performClick(); // the right card's support
        // Advances time 500 ms before the support call and the raised count are checked.
        AppHost.advance(500);
        assertTrue(called("wb_api_type_support"));
        assertTrue(AppHost.waitFor(() -> HomeApis.findItem(host.server.state, 1, 1, 5002).get("supportNumber").getAsInt() == 3, WAIT));

        // canvass: the own passed entry is shared
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_self_picture_status_by_uuid"), WAIT));
        // Waits 300 ms whatever happens; the condition never turns true.
        AppHost.waitFor(() -> false, 300);
        // Started intents are dropped so the next one caught comes from the share choice.
        AppHost.dropStarted();
        a.findViewById(R.id.mF).performClick();
        AppHost.idle();
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0); // WeChat
        AppHost.idle();
        Intent send = AppHost.nextStarted(2000);
        assertEquals(com.dratevik.wildbirds.wxapi.WXEntryActivity.class.getName(), send.getComponent().getClassName());
        AppHost.start(send);
        AppHost.start(AppHost.nextStarted(1000)); // WeChat answers the app's entry activity
        assertTrue(called("wb_api_share_sns"));
        // The first recorded share must name item "1:5001".
        assertEquals("1:5001", host.server.state.list("shares").get(0).getAsJsonObject().get("item").getAsString());
    }
}
