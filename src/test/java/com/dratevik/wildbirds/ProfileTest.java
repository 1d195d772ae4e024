/*
 * Robolectric tests that drive the profile tab and the user-page, follow, letter, report,
 * profile-edit, photo-wall, address and notification screens against the fake server an AppHost
 * holds. They assert on shown texts, on intents the app starts, on toasts, and on the server's
 * recorded calls and state. The view helpers build on each other: find collects matching visible
 * TextViews depth first, row climbs from a match to its clickable or list-row ancestor, and
 * clickText prefers exact matches and then clicks the item or the view. Screens are opened by
 * taking the intent the app asked for, from AppHost.nextStarted or a ShadowActivity's
 * started-for-result entry, and starting it by hand; results are fed back with receiveResult.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dratevik.wildbirds.modules.profile.ProfileFragment;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

/** Jobs P1-P9: the profile tab, user pages, follows, letters, report, profile edit, photo wall, addresses, notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Rebuilt before every test; its server field exposes the recorded API calls and the state the
     * assertions read and seed.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test keeps server state and the calls log from one test out of the next.
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, because JUnit calls @After methods either way.
        host.stop();
    }


    /** Signs in and opens the profile tab of the main screen. */
    private static MainActivity profileTab(String mobile, String password) throws Exception {
        // Signing in first means the main screen starts with a stored login, so the profile tab
        // loads the user's data.
        AppHost.signIn(mobile, password);
        return profileTab();
    }

    /** Opens the profile tab of the main screen as the user is now (signed in or not). */
    private static MainActivity profileTab() throws Exception {
        // Selects tab index 4, the tab these tests treat as the profile tab.
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Idling lets the selected tab's fragment attach and post its work; dropping the queue
        // then clears intents started while the screen opened, so a later nextStarted sees only
        // what the test triggers.
        AppHost.idle();
        AppHost.dropStarted();
        return main;
    }

    /** Clicks a view and starts the screen the app asked for. */
    private static Activity open(View v) throws Exception {
        // Clicks, takes the next intent the app started within 3000, fails with "nothing started"
        // if there was none, and starts that intent as a real activity.
        v.performClick();
        Intent next = AppHost.nextStarted(3000);
        assertNotNull("nothing started", next);
        return AppHost.start(next);
    }

    private static boolean shows(View root, String text) {
        // A substring match over every text AppHost.texts reports for the tree, so "120金币" is
        // found inside a longer label as well.
        for (String t : AppHost.texts(root)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean waitShows(Activity a, String text) throws InterruptedException {
        // Uses the window's decor view, so the whole activity window is searched, not only the
        // content view.
        return AppHost.waitFor(() -> shows(a.getWindow().getDecorView(), text), 5000);
    }

    /** A user page, opened with the intent UserpageActivity.gotoPage builds. */
    private static Activity userPage(String userName, String nickName) throws Exception {
        // Builds the same two extras a user page is opened with elsewhere, so a test can open any
        // user's page without going through the profile tab.
        return AppHost.start(new Intent(AppHost.app(), UserpageActivity.class)
                .putExtra("user_name", userName).putExtra("nick_name", nickName));
    }

    @Test
    public void p1_profileTabShowsTheUserAndOpensTheUserPage() throws Exception {
        // Signs in as the seeded user whose name shows as Heron.
        MainActivity main = profileTab("13800000001", "birds123");
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.fd);
        View root = profile.getView();
        // Waits for both the nickname and the coin count, because the profile data arrives
        // asynchronously after the tab opens.
        assertTrue(AppHost.waitFor(() -> shows(root, "Heron") && shows(root, "120金币"), 5000));
        // two unread notifications and one unread letter in the seed, each in the row of its list
        assertTrue(AppHost.waitFor(() -> AppHost.texts(row(root, "通知")).equals(java.util.Arrays.asList("通知", "2")), 5000));
        // Once the notification row shows its count, the letter row is checked right away,
        // expecting exactly the label followed by the count 1.
        assertEquals(java.util.Arrays.asList("私信", "1"), AppHost.texts(row(root, "私信")));
        // each row's label names the screen it opens
        Object[][] rows = {{"我的成长", "upgrade.UserUpgradeActivity"}, {"金币商城", "coinmall.CoinMallActivity"},
                {"签到", "checkin.CheckinActivity"}, {"排行榜", "rank.RankActivity"},
                {"\u6536\u85cf\u7684\u88c5\u5907", "favorites.FavoritesActivity"}, {"我的订单", "order.OrderListActivity"},
                {"收货地址", "address.DeliveryAddressListActivity"}, {"私信", "privatemsg.PrivateMsgActivity"},
                {"爱自拍", "selfpicture.SelfPictureActivity"}, {"通知", "nofity.NotifyMsgListActivity"},
                {"设置", "setting.SettingActivity"}};
        // Each row is clicked in turn, and only the class name of the intent it asked for is
        // checked; none of these screens are started, so the profile tab stays in front for the
        // next row.
        for (Object[] r : rows) {
            row(root, (String) r[0]).performClick();
            Intent next = AppHost.nextStarted(3000);
            // endsWith matches the suffix after the module package, so each entry names just the
            // sub-package and class.
            assertTrue(r[0] + " opened " + next, next.getComponent().getClassName().endsWith((String) r[1]));
        }
        // The flow ends by opening the user page from the profile tab and checking its class.
        Activity page = open(root.findViewById(R.id.ki));
        assertEquals(UserpageActivity.class, page.getClass());
    }

    @Test
    public void p1_afterSigningOutTheProfileTabShowsNoCounts() throws Exception {
        // Signs in before the main screen exists so the session id can be read first.
        AppHost.signIn("13800000001", "birds123");
        com.dratevik.wildbirds.modules.login.UserInfoManager users = (com.dratevik.wildbirds.modules.login.UserInfoManager)
                com.dratevik.android.common.ServiceProxyFactory.getBaseProxy().getService("user_info");
        // Kept so the test can see when the main screen's auto-login has replaced the session.
        String session = users.getSessionId();
        MainActivity main = profileTab();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.fd).getView();
        // Waiting for the letter count shows the profile tab has loaded with the signed-in user's
        // data.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(row(root, "私信")).equals(java.util.Arrays.asList("私信", "1")), 5000));
        // the main screen's auto-login has come back (a new session), so nothing signs the user in again later
        assertTrue(AppHost.waitFor(() -> !session.equals(users.getSessionId()), 5000));
        host.settle(); // and the user info it asks for after: a late reply saves the login info again
        // the user signs out in settings, comes back to the main screen's profile tab: neither row shows a count
        Activity settings = open(root.findViewById(R.id.kh));
        // The settings screen must be finishing right after this click, which the next assertion
        // checks.
        settings.findViewById(R.id.mX).performClick();
        assertTrue(settings.isFinishing());
        // A new main screen, not the old one, so the tab is built from the signed-out state.
        MainActivity again = profileTab();
        View profile = again.getSupportFragmentManager().findFragmentById(R.id.fd).getView();
        // The count views must be GONE, not just emptied, when no one is signed in.
        assertEquals(View.GONE, profile.findViewById(R.id.kd).getVisibility()); // 通知
        assertEquals(View.GONE, profile.findViewById(R.id.kg).getVisibility()); // 私信
    }

    /** The clickable row or list row that shows this text. */
    private static View row(View root, String text) {
        // Starts at the first visible match and climbs parents; it stops at the first clickable
        // view or at a direct child of a list, since list rows are often not clickable themselves.
        for (View p = find(root, text); p != null; p = (View) p.getParent()) {
            if (p.isClickable() || p.getParent() instanceof android.widget.AdapterView) {
                return p;
            }
        }
        // Reached when no visible TextView contains the text, since find then returns null and the
        // loop never runs.
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks a shown view with this text (an exact one first), or its clickable parent, or its list row. */
    private static void clickText(View root, String text) {
        // Every visible TextView containing the text is gathered in depth-first order.
        List<View> found = new java.util.ArrayList<View>();
        find(root, text, found);
        // Sorts exact matches first; List.sort is stable, so document order holds among equals.
        // For "关注" on a user page that also shows "取消关注", the exact "关注" view comes first.
        found.sort((a, b) -> Boolean.compare(!((android.widget.TextView) a).getText().toString().equals(text),
                !((android.widget.TextView) b).getText().toString().equals(text)));
        for (View v : found) {
            // The climb ends at the top of the tree, where the parent is no longer a View.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                // List rows are checked before clickability, because an AdapterView reports item
                // clicks through performItemClick, not through a plain click on the row.
                if (p.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                    // The adapter position comes from the row view, so the item id passed along
                    // matches what the list's listener would get from a real tap.
                    int pos = list.getPositionForView(p);
                    list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                    // Idling runs work the click posted, such as starting a screen or showing a
                    // dialog, before the caller checks the result.
                    AppHost.idle();
                    return;
                }
                if (p.isClickable()) {
                    p.performClick();
                    AppHost.idle();
                    return;
                }
            }
        }
        // Reached when no match, and none of their ancestors, can take a click.
        throw new AssertionError("nothing clickable shows " + text);
    }

    private static void find(View v, String text, List<View> out) {
        // Subtrees that are GONE or INVISIBLE are skipped whole, so hidden texts never count as
        // shown or clickable.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // contains rather than equals, so a short text also matches longer labels that include it;
        // clickText's sort then sorts out exact ones.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            out.add(v);
        }
        // Children are visited in index order, which gives depth-first document order for the
        // found list.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private static View find(View v, String text) {
        List<View> found = new java.util.ArrayList<View>();
        find(v, text, found);
        // Returns the first match in document order, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String last(List<String> texts) {
        // Callers pass the texts of a row, whose last text is its trailing label; an empty list
        // throws IndexOutOfBoundsException.
        return texts.get(texts.size() - 1);
    }

    private static View dialog() {
        // Only valid after a dialog has been shown; returns that latest dialog's whole window so
        // texts in it can be searched or clicked.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks row index of the shown CustomListDialog. */
    private static void choose(int index) {
        // The latest dialog must be a list dialog holding this ListView.
        android.widget.ListView rows = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dp);
        // Passes no view and uses the index as both position and id, which is enough for
        // item-click listeners that read the position.
        rows.performItemClick(null, index, index);
        AppHost.idle();
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Joins all texts in the latest toast's view, so a toast with a custom layout still
        // compares as one string; null when no toast has been shown.
        return t == null ? null : String.join("", AppHost.texts(t.getView()));
    }

    private boolean called(String api) throws InterruptedException {
        // True once the fake server has recorded a call to this API name within the wait.
        return AppHost.waitFor(() -> host.server.calls.contains(api), 5000);
    }

    private JsonObject user(String name) {
        // Reads the user record the fake server keeps under this user name, so edits made through
        // the app can be checked on the server side.
        return host.server.state.user(name);
    }

    /** Answers a picker and then the crop the app starts after it with a small JPEG. */
    private static void pickAndCrop(Activity a) throws Exception {
        ShadowActivity sa = shadowOf(a);
        // The first request for a result must be an image pick; it is answered with a content Uri,
        // as a gallery would.
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // After the pick comes back the app starts a crop, so the two results must be given in
        // this order.
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's output extra names the file the app will read, so the test writes a real JPEG
        // there before reporting success.
        File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        // A small solid green bitmap is enough to give the app a decodable image.
        Bitmap bmp = Bitmap.createBitmap(62, 35, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        assertNotNull(BitmapFactory.decodeFile(out.getPath())); // the decoder is loaded before the app's threads use it
        // The crop reply carries no data; the app reads the image from the output file written
        // above.
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Idling lets the app's reaction to the crop, such as showing the picture or starting an
        // upload, run before the test continues.
        AppHost.idle();
    }

    @Test
    public void p2_ownPageListsItemsAndDeletesANotPassedOne() throws Exception {
        MainActivity main = profileTab("13800000001", "birds123");
        Activity page = open(main.findViewById(R.id.ki));
        // Both an approved item and a rejected one show on one's own page.
        assertTrue(waitShows(page, "My first binoculars"));
        assertTrue(waitShows(page, "Rejected feeder"));
        assertFalse(page.findViewById(R.id.gu).getVisibility() == View.VISIBLE); // no report on one's own page
        // The page must have fetched the user's photos from the server.
        assertTrue(called("wb_api_get_ugcitem_photo_by_user"));
        // the not-passed tab offers delete: confirm removes it here and on the server
        View row = find(page.getWindow().getDecorView(), "Rejected feeder");
        // Climbs from the title's parent to the first ancestor holding a visible view with id qA,
        // whose click starts the delete.
        View cell = (View) row.getParent();
        while (cell.findViewById(R.id.qA) == null || cell.findViewById(R.id.qA).getVisibility() != View.VISIBLE) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.qA).performClick();
        // Confirms in the dialog by clicking its view that shows "删除".
        clickText(dialog(), "删除");
        assertTrue(called("wb_api_del_ugcitem"));
        assertFalse(shows(page.getWindow().getDecorView(), "Rejected feeder"));
        // Three user contents are left on the server after the delete.
        assertEquals(3, host.server.state.list("userContents").size());
    }

    @Test
    public void p2_otherKolPageShowsKolItemsAndTimeline() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // Another user's page, while signed in as u1001.
        Activity page = userPage("u1002", "Kestrel");
        assertTrue(waitShows(page, "Kestrel scope"));
        assertTrue(waitShows(page, "Raptor watching guide"));
        // Switches to the timeline tab, which loads its entries only then.
        clickText(page.getWindow().getDecorView(), "达人履历");
        assertTrue(waitShows(page, "Raptor watcher for ten years"));
        assertTrue(shows(page.getWindow().getDecorView(), "2015Expert medal"));
        assertTrue(shows(page.getWindow().getDecorView(), "举报"));
        assertTrue(shows(page.getWindow().getDecorView(), "取消关注"));
        // Another user's page must never ask for that user's not-passed items.
        assertFalse(host.server.calls.contains("wb_api_get_ugcitem_not_pass_by_user"));
        // one of the user's items opens its detail, which loads
        clickText(page.getWindow().getDecorView(), "Kestrel scope");
        // Starts the intent the item click asked for directly; the detail must show its body and
        // no load error.
        Activity detail = AppHost.start(AppHost.nextStarted(3000));
        assertTrue(waitShows(detail, "Twenty to sixty times on a light tripod."));
        assertFalse(shows(detail.getWindow().getDecorView(), "加载失败"));
    }

    @Test
    public void p3_followUnfollowAndTheLists() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // A user the seed has u1001 already following, so the page first offers to unfollow.
        Activity page = userPage("u1003", "Official");
        assertTrue(waitShows(page, "取消关注"));
        clickText(page.getWindow().getDecorView(), "取消关注");
        assertTrue(called("wb_api_cancel_attention"));
        // Waits until "取消关注" is gone, so the next click hits the follow label, not the unfollow
        // one.
        assertTrue(AppHost.waitFor(() -> !shows(page.getWindow().getDecorView(), "取消关注"), 5000));
        // clickText's exact-first sort makes this click "关注" and not "取消关注".
        clickText(page.getWindow().getDecorView(), "关注");
        assertTrue(waitShows(page, "取消关注"));
        // After unfollowing and following again the server holds three follows.
        assertEquals(3, host.server.state.list("follows").size());

        // One's own page, whose following and fans views open the two lists.
        Activity own = userPage("u1001", "Heron");
        assertTrue(waitShows(own, "粉丝"));
        Activity following = open(own.findViewById(R.id.pN));
        assertTrue(waitShows(following, "Official"));
        assertTrue(shows(following.getWindow().getDecorView(), "Kestrel"));
        // Clears earlier intents so the next one read is the one the list row click starts.
        AppHost.dropStarted();
        clickText(following.getWindow().getDecorView(), "Official");
        assertEquals(UserpageActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        // The fans list shows Kestrel but not Official.
        Activity fans = open(own.findViewById(R.id.pU));
        assertTrue(waitShows(fans, "Kestrel"));
        assertFalse(shows(fans.getWindow().getDecorView(), "Official"));
    }

    @Test
    public void p4_inboxThenLetterWithTheLengthRules() throws Exception {
        MainActivity main = profileTab("13800000001", "birds123");
        // Opens the letter inbox from the profile tab.
        Activity inbox = open(main.findViewById(R.id.kf));
        assertTrue(waitShows(inbox, "hello"));
        assertTrue(shows(inbox.getWindow().getDecorView(), "Kestrel"));
        // Showing the inbox marks the first seeded letter read on the server by adding a "read"
        // field.
        assertTrue(AppHost.waitFor(() -> host.server.state.list("privateMessages").get(0).getAsJsonObject().has("read"), 3000));

        // Clears the queue so nextStarted below returns the write screen the page starts.
        AppHost.dropStarted();
        Activity page = userPage("u1002", "Kestrel");
        assertTrue(waitShows(page, "Kestrel scope"));
        page.findViewById(R.id.qc).performClick();
        Activity write = AppHost.start(AppHost.nextStarted(2000));
        android.widget.EditText box = (android.widget.EditText) write.findViewById(R.id.mJ);
        // Sending with an empty box is refused locally with a toast.
        write.findViewById(R.id.gu).performClick();
        assertEquals("内容不能为空", toast());
        // 201 copies of 'x' (a char array of that size filled with zero chars, then replaced) is
        // one over the 200-character limit the toast names.
        box.setText(new String(new char[201]).replace('\0', 'x'));
        write.findViewById(R.id.gu).performClick();
        assertEquals("内容不得超过200个字符！", toast());
        box.setText("你好, kestrel");
        write.findViewById(R.id.gu).performClick();
        // A valid letter is sent and the write screen closes itself.
        assertTrue(AppHost.waitFor(write::isFinishing, 5000));
        assertEquals("发送成功", toast());
        // Index 1 is the new letter, appended after the seeded one at index 0.
        JsonObject sent = host.server.state.list("privateMessages").get(1).getAsJsonObject();
        assertEquals("你好, kestrel", sent.get("content").getAsString());
        assertEquals("u1002", sent.get("toUserName").getAsString());
    }

    @Test
    public void p4_letterRefusedByTheServerKeepsTheText() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // Writes to u1001, the signed-in user's own name.
        Activity write = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.user.privatemsg.SendPrivateMsgActivity.class)
                .putExtra("user_name", "u1001").putExtra("nick_name", "Heron"));
        ((android.widget.EditText) write.findViewById(R.id.mJ)).setText("note to self");
        write.findViewById(R.id.gu).performClick();
        // The server refuses a letter to oneself with this toast.
        assertTrue(AppHost.waitFor(() -> "暂时无法给该用户发私信".equals(toast()), 5000));
        // On refusal the screen stays open, so the typed text is not lost.
        assertFalse(write.isFinishing());
    }

    @Test
    public void p5_reportFromAnotherUsersPage() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity page = userPage("u1002", "Kestrel");
        // Opens the report dialog on another user's page.
        page.findViewById(R.id.gu).performClick();
        AppHost.idle();
        // Picks a reason in the dialog; the stored reason must come out as "广告".
        ShadowDialog.getLatestDialog().findViewById(R.id.lz).performClick();
        assertEquals("举报成功", toast());
        // The toast shows and the report reaches the server naming the reported user.
        assertTrue(called("wb_api_claim"));
        JsonObject r = host.server.state.list("reports").get(0).getAsJsonObject();
        assertEquals("u1002", r.get("claimUserName").getAsString());
        assertEquals("广告", r.get("reason").getAsString());
    }

    @Test
    public void p6_editProfileAndAvatar() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // One's own page, whose edit view opens the profile editor.
        Activity own = userPage("u1001", "Heron");
        assertTrue(waitShows(own, "Watching the wetlands"));
        // the first screen's auto-login and its follow-ups refresh the user: let them finish before editing
        assertTrue(called("wb_api_autologin"));
        host.settle();
        // Opening the editor finishes the user page, so saving must start a fresh one.
        Activity edit = open(own.findViewById(R.id.pQ));
        assertTrue(own.isFinishing());
        View root = edit.getWindow().getDecorView();
        // The editor starts with the stored nickname.
        assertEquals("Heron", ((android.widget.TextView) edit.findViewById(R.id.modify_user_info_nick_tv)).getText().toString());

        // nickname: the dialog refuses an over-long one
        edit.findViewById(R.id.modify_user_info_nick_layout).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bQ)).setText("Kestrel");
        // Confirms the nickname dialog with "Kestrel", which another user already has.
        ShadowDialog.getLatestDialog().findViewById(R.id.bT).performClick();
        edit.findViewById(R.id.modify_user_info_gender_layout).performClick();
        // Picks the row at index 1 in the gender list.
        choose(1); // 女
        edit.findViewById(R.id.modify_user_info_signature_layout).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bQ)).setText("Herons at dusk");
        ShadowDialog.getLatestDialog().findViewById(R.id.bT).performClick();
        // a nickname another user has is refused by the server
        edit.findViewById(R.id.right_btn).performClick();
        // The server refuses the nickname already in use, and nothing is saved.
        assertTrue(AppHost.waitFor(() -> "昵称已被使用".equals(toast()), 5000));
        // The stored nickname is unchanged after the refusal.
        assertEquals("Heron", user("u1001").get("nickName").getAsString());

        edit.findViewById(R.id.modify_user_info_nick_layout).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bQ)).setText("Grey Heron");
        ShadowDialog.getLatestDialog().findViewById(R.id.bT).performClick();
        // Clears the queue so the user page started after saving is the next intent.
        AppHost.dropStarted();
        edit.findViewById(R.id.right_btn).performClick();
        // A second save with an unused nickname succeeds and closes the editor.
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        assertEquals("保存成功", toast());
        // After saving, the app opens the user page again.
        assertEquals(UserpageActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        assertEquals("Grey Heron", user("u1001").get("nickName").getAsString());
        // Picking row index 1 in the gender list stored gender 2.
        assertEquals(2, user("u1001").get("gender").getAsInt());
        assertEquals("Herons at dusk", user("u1001").get("personSignature").getAsString());

        // avatar: album, crop, upload with the session's token
        Activity edit2 = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.user.info.ModifyUserInfoActivity.class));
        // Opens the avatar source list; row 0 goes to the album.
        edit2.findViewById(R.id.modify_user_info_avatar_layout).performClick();
        choose(0); // album
        pickAndCrop(edit2);
        // The uploaded avatar's URL on the server starts with "upload-" once the upload lands.
        assertTrue(AppHost.waitFor(() -> user("u1001").get("facePicUrl").getAsString().startsWith("upload-"), 5000));
        // The upload first fetched a token for the session.
        assertTrue(host.server.calls.contains("wb_api_get_user_token"));
    }

    @Test
    public void p7_photoWallAddAndDelete() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity own = userPage("u1001", "Heron");
        assertTrue(waitShows(own, "照片墙"));
        Activity wall = open(own.findViewById(R.id.qb));
        // Submitting an empty wall is refused with a toast.
        wall.findViewById(R.id.gu).performClick();
        assertEquals("请添加图片", toast());
        android.widget.GridView grid = (android.widget.GridView) wall.findViewById(R.id.jJ);
        grid.getChildAt(0).findViewById(R.id.he).performClick(); // the add cell
        AppHost.idle();
        choose(0); // album
        pickAndCrop(wall);
        wall.findViewById(R.id.gu).performClick();
        // Upload and save take longer, hence the 8000 limit.
        assertTrue(AppHost.waitFor(wall::isFinishing, 8000));
        assertEquals("上传成功", toast());
        // One photo is now on the server's wall; its id is kept for the delete below.
        assertEquals(1, user("u1001").getAsJsonArray("photoWallList").size());
        long id = user("u1001").getAsJsonArray("photoWallList").get(0).getAsJsonObject().get("photoId").getAsLong();

        java.util.List<com.dratevik.wildbirds.modules.user.photo.PhotoItem> items = new java.util.ArrayList<>();
        com.dratevik.wildbirds.modules.user.photo.PhotoItem item = new com.dratevik.wildbirds.modules.user.photo.PhotoItem();
        // The item carries the uploaded photoId, so the delete targets the record just created.
        item.photoId = id;
        item.picUrl = "x";
        items.add(item);
        // Clears the queue so the next intent read is the one gotoPage starts.
        AppHost.dropStarted();
        com.dratevik.wildbirds.modules.user.photo.PhotoActivity.gotoPage(own, items);
        Activity wall2 = AppHost.start(AppHost.nextStarted(2000));
        android.widget.GridView grid2 = (android.widget.GridView) wall2.findViewById(R.id.jJ);
        // Tapping the first cell of a wall that already holds a photo offers its delete.
        grid2.performItemClick(grid2.getChildAt(0), 0, 0);
        AppHost.idle();
        // Confirms the delete dialog by its "确定" text.
        clickText(dialog(), "确定");
        assertTrue(called("wb_api_del_user_img"));
        // The server's wall is empty again after the delete.
        assertTrue(AppHost.waitFor(() -> user("u1001").getAsJsonArray("photoWallList").size() == 0, 3000));
    }

    @Test
    public void p8_addressesAddSelectAreaDefaultAndDelete() throws Exception {
        MainActivity main = profileTab("13800000001", "birds123");
        // Both the address list and the area data are fetched when the main screen starts.
        assertTrue(called("wb_api_get_delivery_address_list"));
        assertTrue(called("wb_api_get_area_data"));
        Activity list = open(main.findViewById(R.id.jW));
        assertTrue(waitShows(list, "Heron Li"));
        // The seeded address is the default, so its row ends with "默认".
        assertEquals("默认", last(AppHost.texts(row(list.getWindow().getDecorView(), "Heron Li"))));
        list.findViewById(R.id.cj).performClick();
        // The add screen is started for a result, so its result must be fed back by hand.
        ShadowActivity.IntentForResult addIntent = shadowOf(list).getNextStartedActivityForResult();
        Activity add = AppHost.start(addIntent.intent);
        ((android.widget.EditText) add.findViewById(R.id.F)).setText("Egret Wang");
        ((android.widget.EditText) add.findViewById(R.id.E)).setText("13900000009");
        ((android.widget.EditText) add.findViewById(R.id.C)).setText("8 River Street");
        add.findViewById(R.id.gu).performClick();
        // Name, phone and street are set, but saving without an area is refused.
        assertEquals("请选择所在地区", toast());
        // province -> city -> district
        add.findViewById(R.id.z).performClick();
        ShadowActivity.IntentForResult areaIntent = shadowOf(add).getNextStartedActivityForResult();
        Activity area = AppHost.start(areaIntent.intent);
        // Each click on the area screen goes one level down: province, city, then district.
        clickText(area.getWindow().getDecorView(), "江苏省");
        clickText(area.getWindow().getDecorView(), "苏州市");
        clickText(area.getWindow().getDecorView(), "虎丘区");
        // Choosing the district finishes the area screen.
        assertTrue(area.isFinishing());
        // Hands the area screen's result back to the add screen as the system would.
        shadowOf(add).receiveResult(areaIntent.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // The chosen levels are shown joined by single spaces.
        assertEquals("江苏省 苏州市 虎丘区", ((android.widget.TextView) add.findViewById(R.id.A)).getText().toString());
        // an ID card number with a wrong check digit: the server refuses it
        ((android.widget.EditText) add.findViewById(R.id.D)).setText("110101199003071234");
        // The server rejects this ID number, and the screen stays open with a toast.
        add.findViewById(R.id.gu).performClick();
        assertTrue(AppHost.waitFor(() -> "身份证号码不正确".equals(toast()), 5000));
        ((android.widget.EditText) add.findViewById(R.id.D)).setText("11010519491231002X");
        // A valid number saves and closes the add screen.
        add.findViewById(R.id.gu).performClick();
        assertTrue(AppHost.waitFor(add::isFinishing, 5000));
        // The add screen's result goes back to the list, which then shows the new address and its
        // district.
        shadowOf(list).receiveResult(addIntent.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(waitShows(list, "Egret Wang"));
        assertTrue(shows(list.getWindow().getDecorView(), "虎丘区"));

        // a tap makes it the default
        clickText(list.getWindow().getDecorView(), "Egret Wang");
        // Tapping a row makes it the only default: flag 1 on the new address at index 1, flag 0 on
        // the seeded one at index 0.
        assertTrue(AppHost.waitFor(() -> host.server.state.list("addresses").get(1).getAsJsonObject().get("flag").getAsInt() == 1, 5000));
        assertEquals(0, host.server.state.list("addresses").get(0).getAsJsonObject().get("flag").getAsInt());
        // The row of the new default ends with "默认", and the old one no longer shows it.
        assertTrue(AppHost.waitFor(() -> "默认".equals(last(AppHost.texts(row(list.getWindow().getDecorView(), "Egret Wang")))), 5000));
        assertFalse(AppHost.texts(row(list.getWindow().getDecorView(), "Heron Li")).contains("默认"));

        // edit mode: a tap opens the editor, which deletes
        clickText(list.getWindow().getDecorView(), "管理");
        // In manage mode each row's trailing label is "编辑" and no row shows "默认".
        assertEquals("编辑", last(AppHost.texts(row(list.getWindow().getDecorView(), "Egret Wang"))));
        assertFalse(AppHost.texts(list).contains("默认"));
        // In manage mode a tap opens the editor for that address instead of setting the default.
        clickText(list.getWindow().getDecorView(), "Heron Li");
        ShadowActivity.IntentForResult editIntent = shadowOf(list).getNextStartedActivityForResult();
        Activity edit = AppHost.start(editIntent.intent);
        // The editor shows the seeded address's area.
        assertEquals("北京市 北京市 东城区", ((android.widget.TextView) edit.findViewById(R.id.A)).getText().toString());
        // Deletes the address from the editor, which then finishes.
        edit.findViewById(R.id.B).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        // The editor's result goes back to the list, which drops the deleted address.
        shadowOf(list).receiveResult(editIntent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(AppHost.waitFor(() -> !shows(list.getWindow().getDecorView(), "Heron Li"), 5000));
        // Only the new address is left on the server.
        assertEquals(1, host.server.state.list("addresses").size());
    }

    @Test
    public void p9_notificationsOpenTheirTargetsAndClearTheCounter() throws Exception {
        // A notification built from these fields: a comment by u1002 to u1001, with the shown
        // text.
        JsonObject comment = new JsonObject();
        comment.addProperty("id", 3);
        comment.addProperty("toUserName", "u1001");
        comment.addProperty("fromUserName", "u1002");
        comment.addProperty("type", 1);
        comment.addProperty("content", "好漂亮的望远镜");
        comment.addProperty("isUgc", 1);
        comment.addProperty("itemType", 0);
        comment.addProperty("typeId", 2001);
        // Added before sign-in, so with the two seeded unread notifications the count becomes 2 +
        // 1 = 3.
        host.server.state.list("notifications").add(comment);
        MainActivity main = profileTab("13800000001", "birds123");
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.fd).getView();
        // Waits for the notification count view to show 3.
        assertTrue(AppHost.waitFor(() -> "3".equals(((android.widget.TextView) profile.findViewById(R.id.kd)).getText().toString()), 5000));
        // Opens the notification list from the profile tab.
        Activity list = open(main.findViewById(R.id.kc));
        assertTrue(waitShows(list, "好漂亮的望远镜"));
        assertTrue(shows(list.getWindow().getDecorView(), "评论了您晒的装备"));
        assertTrue(shows(list.getWindow().getDecorView(), "started following you"));
        // Clears the queue so each row's click is read as the next intent.
        AppHost.dropStarted();
        clickText(list.getWindow().getDecorView(), "好漂亮的望远镜");
        // The comment notification opens the comment screen.
        assertEquals(com.dratevik.wildbirds.modules.comment.CommentActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        clickText(list.getWindow().getDecorView(), "started following you");
        Intent user = AppHost.nextStarted(2000);
        // The follow notification opens the follower's user page.
        assertEquals("u1002", user.getStringExtra("user_name"));
        clickText(list.getWindow().getDecorView(), "welcome");
        // The welcome row asks for the main screen with fragIndex 4, the index profileTab selects.
        assertEquals(4, AppHost.nextStarted(2000).getIntExtra("fragIndex", -1));
        // listing read them: the next count is zero
        ((com.dratevik.wildbirds.modules.nofity.NofityManager) com.dratevik.android.common.ServiceProxyFactory.getBaseProxy()
                .getService("notify")).requestNotifyCount();
        // A fresh count request after listing hides the count view, since every notification was
        // read.
        assertTrue(AppHost.waitFor(() -> ((android.widget.TextView) profile.findViewById(R.id.kd)).getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void p9_officialNoticeKeepsItsFixedFaceAfterTheImagesLoad() throws Exception {
        // kind 7 is an official notice: its row shows the fixed face drawable, not the sender's downloaded face
        JsonObject notice = new JsonObject();
        // A notice from u1003 with kind 7.
        notice.addProperty("id", 3);
        notice.addProperty("toUserName", "u1001");
        notice.addProperty("fromUserName", "u1003");
        notice.addProperty("type", 7);
        notice.addProperty("name", "系统通知");
        notice.addProperty("content", "flock news");
        // Adds while holding the state object's monitor, so the add cannot interleave with code
        // that synchronizes on the same object.
        synchronized (host.server.state) {
            host.server.state.list("notifications").add(notice);
        }
        AppHost.signIn("13800000001", "birds123");
        // Opens the notification list directly, without the profile tab.
        Activity list = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.nofity.NotifyMsgListActivity.class));
        assertTrue(waitShows(list, "flock news"));
        View root = list.getWindow().getDecorView();
        // The face image views of the official notice's row and of the follow notification's row.
        android.widget.ImageView official = (android.widget.ImageView) row(root, "flock news").findViewById(R.id.iZ);
        android.widget.ImageView other = (android.widget.ImageView) row(root, "started following you").findViewById(R.id.iZ);
        // the other row's downloaded face arrives (Picasso delivers in batches on the main looper's clock), then a little more
        assertTrue(AppHost.waitFor(() -> {
            // Each poll moves the main looper's clock 50 ahead, so batched image deliveries can
            // run.
            AppHost.advance(50);
            return other.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        }, 5000));
        // Keeps moving the clock for the full 500 and ignores the result, giving a late load time
        // to overwrite the official face if it were going to.
        AppHost.waitFor(() -> {
            AppHost.advance(50);
            return false;
        }, 500);
        // The official row's drawable must still be the one built from R.drawable.ft; the failure
        // message prints the drawable found.
        assertEquals(String.valueOf(official.getDrawable()), R.drawable.ft, shadowOf(official.getDrawable()).getCreatedFromResId());
    }
}
