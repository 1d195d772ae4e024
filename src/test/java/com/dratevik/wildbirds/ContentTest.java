/*
 * Robolectric tests that drive the app's content screens (detail, likes, favorites, follows,
 * polls, comments, sharing, image preview, web pages) against a stub server, then check both what
 * the screen shows and what the server recorded. Each test gets its own AppHost from setUp and
 * stops it in tearDown. Most tests sign in first, then open a detail through a deep link handed to
 * the launcher, and call settle to wait for named entries in the server's call log before
 * asserting. The call log and server state persist for the whole test, so later waits list an API
 * name once for each call made so far, earlier ones included.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.detail.GetPushDetailHelper;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailReq;
import com.dratevik.wildbirds.modules.common.share.qq.ShareQQEntryActivity;
import com.dratevik.wildbirds.modules.common.webview.WBWebview;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.common.webview.plugin.WBWebBasePlugin;
import com.dratevik.wildbirds.modules.common.webview.plugin.WBWebPluginManager;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.favorites.FavoritesActivity;
import com.dratevik.wildbirds.modules.image.ExtendedViewPager;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.image.TouchImageView;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.stubserver.HomeApis;
import com.dratevik.wildbirds.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs C1-C9: content detail, likes, favorites, follow, votes, comments, share, image preview, web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    /**
     * Per-test harness; its server exposes the call log (calls) and the JSON state that assertions
     * read and sometimes edit directly.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Built before each test so that no test shares a host with the previous one.
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        // Stopped after each test, whether it passed or failed.
        host.stop();
    }

    // ---- helpers ----

    /** Opens a detail the way a push or another app does: a deep link through the launcher. */
    private DetailActivity openLink(String query, String... apis) throws Exception {
        // The query carries from, isUgc, type and typeId; the type and typeId values are the ones
        // that item() looks up on the server.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yeniao://deeplink.app.example/page/detail?" + query));
        // Pinning the component makes the launcher the screen that receives and resolves the link,
        // rather than the detail directly.
        link.setClass(AppHost.app(), LauncherActivity.class);
        AppHost.start(link);
        // The launcher must start the next screen within 3000 ms, and that screen must be the
        // detail.
        Intent next = AppHost.nextStarted(3000);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity d = (DetailActivity) AppHost.start(next);
        // Without an explicit list, waits for the three calls a first goods detail makes; a caller
        // whose detail makes other calls, or that has already opened a detail in the same test,
        // must pass the full cumulative list.
        settle(apis.length > 0 ? apis : new String[] {"wb_api_get_detail", "wb_api_get_supportlist", "wb_api_hot_comment_list"});
        return d;
    }

    /** Waits until the server answered each apiName (as many times as listed), then runs the main looper. */
    private void settle(String... apis) throws InterruptedException {
        // Each listed name removes one matching entry from a copy of the log, so repeated names
        // need that many calls: with calls [a, b], settle("a", "a") fails because the second
        // remove finds nothing. The failure message prints the whole log.
        assertTrue("calls " + host.server.calls, AppHost.waitFor(() -> {
            // Working on a copy leaves the server's own log untouched by the removals.
            List<String> calls = new ArrayList<String>(host.server.calls);
            for (String api : apis) {
                if (!calls.remove(api)) {
                    return false;
                }
            }
            return true;
        }, 5000));
        // The condition never holds, so this always spends the full 300 ms after the calls are
        // seen, giving replies time to reach the screen before the caller asserts.
        AppHost.waitFor(() -> false, 300);
    }

    private int count(String api) {
        // Counts over a copy of the log since the host started, so the number includes calls from
        // earlier steps of the same test.
        return Collections.frequency(new ArrayList<String>(host.server.calls), api);
    }

    /** The texts of a screen laid out on a tall window, so that every list row is shown. */
    private static List<String> shown(Activity a) {
        // Measuring and laying out the decor view itself, at a fixed 720 by 6000 size, means a
        // list view creates a row for each item instead of only those that would fit a phone
        // screen.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        return AppHost.texts(root);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; a toast built with a custom view is read as the
        // joined texts of that view, and otherwise as the shadow's recorded text.
        return t == null ? null : t.getView() != null ? String.join(" ", AppHost.texts(t.getView())) : ShadowToast.getTextOfLatestToast();
    }

    private JsonObject item(int type, long typeId) {
        // The second argument is always 0 in this class; type and typeId match the deep-link query
        // of the item under test.
        return HomeApis.findItem(host.server.state, 0, type, typeId);
    }

    private JsonObject user(String name) {
        return host.server.state.user(name);
    }

    private static void click(Activity a, int id) {
        shown(a); // list headers and rows are attached once laid out
        // performClick returns true only when a click listener is attached, so this assertion also
        // fails if the view has no handler.
        assertTrue(a.findViewById(id).performClick());
        // Runs pending main-thread work so the click's effects are visible to the next assertion.
        AppHost.idle();
    }


    private static ListView list(Activity a) {
        shown(a);
        // Lays the screen out first so the list and its rows exist before the caller reads them.
        return (ListView) a.findViewById(R.id.hW);
    }

    // ---- C1 detail ----

    @Test
    public void c1_goodsLinkShowsHeaderRowsSupportersHotCommentsAndBuys() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // Signing in before opening the link lets the detail load with the signed-in user's state.
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        // A link with from=push also makes the detail fetch the push detail, on top of the three
        // calls settle waited for.
        assertTrue(host.server.calls.contains("wb_api_get_push_detail"));
        List<String> texts = shown(d);
        for (String t : new String[] {"Field binoculars 8x42", "999.00", "1299.00", "Official", "8x42, 650 g, nitrogen filled.",
                "Comes with a neck strap and a rain guard.", "共有5个赞", "评论(2)", "Sharp to the edges, worth it."}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // Of the two comments on this item, only the one with supporters shows in the hot block.
        assertFalse("only the supported comment is hot", texts.contains("Now with a free strap."));
        // Forgets earlier started intents so nextStarted returns the one caused by the click.
        AppHost.dropStarted();
        click(d, R.id.cp);
        Intent buy = AppHost.nextStarted(1000);
        assertEquals(WBWebviewActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("商品详情", buy.getStringExtra("title"));
        // The url extra is decoded before comparing because it may be passed URL-encoded.
        assertEquals("http://shop.birds.example/goods/101", Uri.decode(buy.getStringExtra("url")));
    }

    @Test
    public void c1_newsVideoRowPlaysKolHasItsHeaderAndAnUnknownItemCloses() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity news = openLink("from=push&isUgc=0&type=1&typeId=202");
        // For this news item the view that opens the buy page in the goods test is hidden, and
        // another is shown instead.
        assertEquals(View.GONE, news.findViewById(R.id.cp).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.cV).getVisibility());
        AppHost.dropStarted();
        click(news, R.id.cU);
        Intent play = AppHost.nextStarted(1000);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The started player must carry the item's video id; 0 is the fallback if the extra is
        // missing, which fails the assertion.
        assertEquals(9001L, play.getLongExtra("video_id", 0));

        // a KOL item as the home header's latest KOL opens it
        WbMsgDetailReq req = new WbMsgDetailReq();
        // Type 7 with typeId 801 is the same item that the last test opens by deep link.
        req.type = 7;
        req.typeId = 801;
        // A synchronous fetch through GetPushDetailHelper yields the item, which KolItem wraps as
        // gotoDetail expects.
        WbMsgCommonItemDO kol = (WbMsgCommonItemDO) new ApiHandler().syncRequest("kol", new GetPushDetailHelper(req));
        DetailActivity.gotoDetail(news, new KolItem(kol));
        DetailActivity k = (DetailActivity) AppHost.start(AppHost.nextStarted(1000));
        // Two detail calls in total: one from the news detail above and one from this KOL detail.
        settle("wb_api_get_detail", "wb_api_get_detail");
        List<String> texts = shown(k);
        assertTrue(texts.toString(), texts.contains("Kestrel's raptor notes"));
        assertTrue(texts.contains("Watch the tail: a kestrel hovers, a hobby never does."));
        // The KOL detail hides this view, which the news detail showed.
        assertEquals(View.GONE, k.findViewById(R.id.cT).getVisibility());

        // An item id the server does not know; openLinkRaw is used because no detail data arrives
        // for settle to wait on.
        DetailActivity missing = openLinkRaw("from=push&isUgc=0&type=0&typeId=999");
        // The detail must finish itself within 3000 ms once the lookup fails.
        assertTrue(AppHost.waitFor(missing::isFinishing, 3000));
    }

    /**
     * Same path as openLink, without checking the started class or waiting for any calls.
     */
    private DetailActivity openLinkRaw(String query) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yeniao://deeplink.app.example/page/detail?" + query));
        link.setClass(AppHost.app(), LauncherActivity.class);
        AppHost.start(link);
        return (DetailActivity) AppHost.start(AppHost.nextStarted(3000));
    }

    // ---- C2 like ----

    @Test
    public void c2_likeIsDebouncedCountedOnceAndAwarded() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=102");
        // The count starts at 1, the item's single existing like.
        TextView count = (TextView) d.findViewById(R.id.de);
        assertEquals("1", count.getText().toString());
        // Two taps 200 ms apart, then 400 ms more: the count rises only once, from 1 to 2.
        click(d, R.id.dd);
        AppHost.advance(200);
        click(d, R.id.dd);
        AppHost.advance(400);
        assertEquals("2", count.getText().toString());
        // The like icon switches to the filled heart as soon as the screen updates, before the
        // server call is awaited.
        assertEquals("♥", ((TextView) d.findViewById(R.id.dc)).getText().toString());
        settle("wb_api_type_support");
        assertEquals("口袋又鼓了！1枚小金币和1个经验值归你啦", toast());
        // One like request despite two taps, while the server's like count for the item rises to
        // 2.
        assertEquals(1, count("wb_api_type_support"));
        assertEquals(2, item(0, 102).get("supportNumber").getAsInt());
        // The user's coin balance after the one-coin award announced by the toast.
        assertEquals(121, user("u1001").get("coin").getAsInt());

        click(d, R.id.dd); // already liked: the toast only
        AppHost.advance(400);
        // The condition never holds, so this waits the full 300 ms for any late request before
        // checking the count again.
        AppHost.waitFor(() -> false, 300);
        assertEquals("已赞", toast());
        assertEquals(1, count("wb_api_type_support"));
    }

    @Test
    public void c2_likeSignedOutAsksToSignInThenLikes() throws Exception {
        // No sign-in, so tapping like must send the user to the login screen first.
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=102");
        AppHost.dropStarted();
        click(d, R.id.dd);
        assertEquals(LoginVideoActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        AppHost.advance(500);
        // After the debounce delay has passed, no like request has been sent while signed out.
        assertEquals(0, count("wb_api_type_support"));

        AppHost.signIn("13800000001", "birds123");
        // Simulates the login screen's success broadcast after signing in; the detail reacts to it
        // by completing the pending like.
        Intent ok = new Intent("action_login");
        ok.putExtra("action", "login_success");
        WBBroadcastManager.sendLocalBroadcast(ok);
        AppHost.idle();
        AppHost.advance(400);
        settle("wb_api_type_support");
        // The signed-in user u1001 is now among the item's supporters.
        assertTrue(item(0, 102).getAsJsonArray("supporters").toString().contains("u1001"));
    }

    @Test
    public void c2_likeOnTheFirstDetailAfterBackFromASecondLikesTheFirst() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // the user opens the binoculars, then the feeder, goes back and likes the binoculars
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yeniao://deeplink.app.example/page/detail?from=push&isUgc=0&type=0&typeId=101"));
        link.setClass(AppHost.app(), LauncherActivity.class);
        AppHost.start(link);
        // Built through an ActivityController, not AppHost.start, so the test can pause and resume
        // this first detail itself.
        ActivityController<DetailActivity> first = Robolectric.buildActivity(DetailActivity.class, AppHost.nextStarted(3000)).setup();
        settle("wb_api_get_detail", "wb_api_get_supportlist", "wb_api_hot_comment_list");
        first.pause();
        // Every API name is listed twice because the log still holds the first detail's three
        // calls.
        DetailActivity second = openLink("from=push&isUgc=0&type=0&typeId=102", "wb_api_get_detail", "wb_api_get_detail",
                "wb_api_get_supportlist", "wb_api_get_supportlist", "wb_api_hot_comment_list", "wb_api_hot_comment_list");
        // Going back from the second detail returns to the first, which is then resumed by hand.
        second.onBackPressed();
        AppHost.idle();
        first.resume();
        click(first.get(), R.id.dd);
        AppHost.advance(400);
        settle("wb_api_type_support");
        // The binoculars show five likes in the goods test, so one more like makes 6; the feeder
        // keeps its single like.
        assertEquals("the binoculars are liked", 6, item(0, 101).get("supportNumber").getAsInt());
        assertEquals("the feeder is not", 1, item(0, 102).get("supportNumber").getAsInt());
        // The resumed first screen shows the new count too, so the like was applied to its own
        // item.
        assertEquals("6", ((TextView) first.get().findViewById(R.id.de)).getText().toString());
    }

    // ---- C3 favorites ----

    @Test
    public void c3_favoriteFromDetailListsFirstAndLongPressRemoves() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        click(d, R.id.cv);
        // Waits out the debounce before reading the toast and the star.
        AppHost.advance(400);
        assertEquals("收藏成功", toast());
        assertEquals("★", ((TextView) d.findViewById(R.id.cv)).getText().toString());
        settle("wb_api_add_collection");

        // Opened after the add-collection call has been seen, so the list includes the new
        // favorite.
        FavoritesActivity f = (FavoritesActivity) AppHost.start(new Intent(AppHost.app(), FavoritesActivity.class));
        settle("wb_api_get_collection_list");
        ListView lv = list(f);
        List<String> texts = AppHost.texts(lv);
        // The item just favorited must appear before the older favorite in the list.
        assertTrue(texts.toString(), texts.indexOf("Field binoculars 8x42") >= 0
                && texts.indexOf("Field binoculars 8x42") < texts.indexOf("Cedar bird feeder"));

        // Position of the first data row, counted after any list headers.
        int first = lv.getHeaderViewsCount();
        // Calls the long-click listener directly, with a null view, on the first data row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, first, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = findList(menu.getWindow().getDecorView());
        // The first entry of the dialog's menu removes the favorite.
        items.performItemClick(null, 0, 0);
        settle("wb_api_del_collection");
        // The server now lists no collectors for the binoculars.
        assertEquals(0, item(0, 101).getAsJsonArray("collectors").size());
        assertFalse(AppHost.texts(list(f)).contains("Field binoculars 8x42"));

        AppHost.dropStarted();
        // The remaining favorite now sits at the first data row, and clicking it must open a
        // detail.
        lv.getOnItemClickListener().onItemClick(lv, null, first, 0);
        assertEquals(DetailActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void c3_favoritesSignedOutAsksToSignInAndClosesOnCancel() throws Exception {
        // Opening favorites while signed out starts the login screen at once.
        FavoritesActivity f = (FavoritesActivity) AppHost.start(new Intent(AppHost.app(), FavoritesActivity.class));
        assertEquals(LoginVideoActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        Intent cancel = new Intent("action_login");
        cancel.putExtra("action", "login_failed");
        // A failed login marked as cancelled is what makes favorites close instead of waiting.
        cancel.putExtra("isCancel", true);
        WBBroadcastManager.sendLocalBroadcast(cancel);
        AppHost.idle();
        assertTrue(f.isFinishing());
    }

    /**
     * Depth-first search of a view tree; returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    // ---- C4 follow ----

    @Test
    public void c4_followTheAuthorAndNotYourself() throws Exception {
        // Signed in as u1002, who is not the author of item 101.
        AppHost.signIn("13800000002", "birds456");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        shown(d);
        assertEquals(View.VISIBLE, d.findViewById(R.id.cI).getVisibility());
        click(d, R.id.cI);
        settle("wb_api_attention");
        assertEquals("关注成功", toast());
        assertEquals(View.GONE, d.findViewById(R.id.cI).getVisibility());
        // The server records a follow from u1002 to u1003, the author of the item.
        assertTrue(host.server.state.list("follows").toString().contains("{\"from\":\"u1002\",\"to\":\"u1003\"}"));

        // Now signed in as u1003, the item's own author.
        AppHost.signIn("13800000003", "birds789");
        DetailActivity own = openLink("from=push&isUgc=0&type=0&typeId=101");
        click(own, R.id.cI);
        // Two follow calls in total: the first user's successful one and this refused one.
        settle("wb_api_attention", "wb_api_attention");
        assertNotEquals("关注成功", toast()); // ApiErrToast: "不能关注您自己哦" for -1246
        // The follow view stays visible because the server refused the follow.
        assertEquals(View.VISIBLE, own.findViewById(R.id.cI).getVisibility());
    }

    // ---- C5 vote ----

    @Test
    public void c5_voteShowsSharesAndLocksThePoll() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // A poll item (type 5) makes the detail fetch the talk topic instead of the support list.
        DetailActivity d = openLink("from=push&isUgc=0&type=5&typeId=601",
                "wb_api_get_detail", "wb_api_hot_comment_list", "wb_api_get_talk_topic_detail");
        ViewGroup options = (ViewGroup) d.findViewById(R.id.cz);
        assertEquals(3, options.getChildCount());
        assertTrue(AppHost.texts(d.findViewById(R.id.cF)).contains("Should we feed birds in winter?"));
        // Votes for the second option by clicking that option's own clickable view.
        options.getChildAt(1).findViewById(R.id.cD).performClick();
        AppHost.idle();
        // The shares are shown right after the vote, before the server call is awaited: if the
        // second option's 2 votes are 40% of 5, the first holds 3 (60%) and the third none.
        assertEquals(Arrays.asList("60%", "40%", "0%"), percents(d));
        settle("wb_api_choose_talk_topic");
        JsonObject option = host.server.state.list("talks").get(0).getAsJsonObject().getAsJsonArray("options").get(1).getAsJsonObject();
        // The server's count for the chosen option is now 2.
        assertEquals(2, option.get("supportNumber").getAsInt());

        DetailActivity again = openLink("from=push&isUgc=0&type=5&typeId=601",
                "wb_api_get_detail", "wb_api_get_detail", "wb_api_get_talk_topic_detail", "wb_api_get_talk_topic_detail");
        assertEquals(Arrays.asList("60%", "40%", "0%"), percents(again));
        ViewGroup locked = (ViewGroup) again.findViewById(R.id.cz);
        // Reopened, the poll shows the chosen option marked and the same shares.
        assertEquals("◉", ((TextView) locked.getChildAt(1).findViewById(R.id.cD)).getText().toString());
        // Options lose their click listeners once the user has voted, so no second vote can be
        // sent.
        assertFalse(locked.getChildAt(0).findViewById(R.id.cD).hasOnClickListeners());
    }

    /**
     * Reads, in order, the percentage text of each option row.
     */
    private static List<String> percents(Activity a) {
        List<String> out = new ArrayList<String>();
        ViewGroup options = (ViewGroup) a.findViewById(R.id.cz);
        for (int i = 0; i < options.getChildCount(); i++) {
            out.add(((TextView) options.getChildAt(i).findViewById(R.id.cB)).getText().toString());
        }
        return out;
    }

    // ---- C6 comments ----

    private CommentActivity openComments(DetailActivity d) throws Exception {
        // Clears started intents so the comment screen's intent is the next one returned.
        AppHost.dropStarted();
        click(d, R.id.cq);
        Intent i = AppHost.nextStarted(1000);
        assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
        CommentActivity c = (CommentActivity) AppHost.start(i);
        // The comment screen must fetch its list before the caller reads rows.
        settle("wb_api_comment_list");
        return c;
    }

    /**
     * Fills the input and taps the send view; the tap asserts that a listener is attached.
     */
    private void post(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.br)).setText(text);
        click(c, R.id.bE);
    }

    @Test
    public void c6_commentsListPostReplyAndLikeReachTheDetail() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        CommentActivity c = openComments(d);
        List<String> texts = AppHost.texts(list(c));
        // the hot block's header carries its count
        assertEquals(java.util.Arrays.asList("热门评论", "(1)"), AppHost.texts(c.findViewById(R.id.bu)).subList(0, 2));
        // The top-supported comment appears in the hot block and again in the full list, so
        // lastIndexOf finds its full-list row, which must come after the other comment.
        assertTrue(texts.indexOf("Now with a free strap.") < texts.lastIndexOf("Sharp to the edges, worth it."));

        post(c, "abc");
        // Three characters are under the four-character minimum, so nothing is sent and a toast
        // refuses it.
        assertEquals("评论不得少于4个字符哦", toast());
        post(c, "Lovely glass, 很清楚");
        settle("wb_api_comment");
        assertEquals("口袋又鼓了！1枚小金币和2个经验值归你啦", toast());
        // The item had two comments in the goods test, so the new one makes 3, and the detail
        // screen shows the same count.
        assertEquals(3, item(0, 101).get("commentNumber").getAsInt());
        assertEquals("3", ((TextView) d.findViewById(R.id.cr)).getText().toString());
        JsonArray comments = host.server.state.list("comments");
        assertEquals("Lovely glass, 很清楚", comments.get(comments.size() - 1).getAsJsonObject().get("text").getAsString());

        // reply to Kestrel's comment (the last row), then like Official's (the second)
        ListView lv = list(c);
        int rows = lv.getHeaderViewsCount();
        // Clicking the third data row opens the reply dialog for that comment.
        lv.performItemClick(null, rows + 2, 0);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.bQ)).setText("Which strap?");
        reply.findViewById(R.id.bT).performClick();
        settle("wb_api_comment_reply");
        // The stored reply names u1002, the author of the comment replied to.
        assertEquals("u1002", comments.get(comments.size() - 1).getAsJsonObject().get("replyUserName").getAsString());
        assertTrue(AppHost.texts(list(c)).toString().contains("回复Kestrel: Which strap?"));

        // The list is fetched again so later reads use the current layout after the reply.
        lv = list(c);
        View row = lv.getChildAt(rows + 2);
        assertTrue(AppHost.texts(row).contains("Now with a free strap."));
        // The row at the same position must now hold the other comment; its like view is clicked.
        row.findViewById(R.id.bB).performClick();
        settle("wb_api_comment_support");
        // The server's second stored comment now has exactly u1001 as its supporter.
        assertEquals("[\"u1001\"]", comments.get(1).getAsJsonObject().getAsJsonArray("supporters").toString());
        // The row shows the new like count of 1.
        assertTrue(AppHost.texts(list(c).getChildAt(rows + 2)).contains("1"));
    }

    @Test
    public void c6_aCommentWithAngleBracketsAndAmpersandShowsAsTyped() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        CommentActivity c = openComments(d);
        // the user posts plain text with < and &, and the list shows it as typed
        post(c, "Heron<Egret & Stork");
        settle("wb_api_comment");
        assertTrue(AppHost.texts(list(c)).toString(), AppHost.texts(list(c)).contains("Heron<Egret & Stork"));
        CommentActivity again = openComments(d); // and so it does from the server, opened again
        assertTrue(AppHost.texts(list(again)).toString(),
                AppHost.waitFor(() -> AppHost.texts(list(again)).contains("Heron<Egret & Stork"), 5000));
    }

    @Test
    public void c6_silencedAndTooFrequentPostsAreRefused() throws Exception {
        AppHost.signIn("13800000002", "birds456");
        DetailActivity d = openLink("from=push&isUgc=0&type=1&typeId=201");
        CommentActivity c = openComments(d);
        // Six posts in a row; each wait lists every comment call made so far, because the log is
        // cumulative.
        for (int i = 1; i <= 6; i++) {
            post(c, "Note number " + i);
            settle(Collections.nCopies(i, "wb_api_comment").toArray(new String[0]));
        }
        // The sixth post is refused as too frequent.
        assertEquals("您评论的太频繁了，歇会儿吧", toast());
        // The item had 3 comments, and only the first 5 posts were accepted.
        assertEquals(3 + 5, item(1, 201).get("commentNumber").getAsInt());

        // Marks u1002 as silenced directly in the server state, without an API call.
        host.server.state.list("silenced").add("u1002");
        post(c, "One more note");
        // The seventh comment call is still sent, and the server's refusal shows a dialog, not a
        // toast.
        settle(Collections.nCopies(7, "wb_api_comment").toArray(new String[0]));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(AppHost.texts(warning.getWindow().getDecorView()).contains("您已被禁言，暂时不能发布内容"));
    }

    // ---- C7 share ----

    @Test
    public void c7_shareToWeChatReportsAndAwardsOnceThenQq() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        AppHost.dropStarted();
        // Channel position 0 in the share chooser leads to the WeChat entry activity.
        shareTo(d, 0);
        Intent send = AppHost.nextStarted(1000);
        assertEquals(WXEntryActivity.class.getName(), send.getComponent().getClassName());
        AppHost.start(send);
        AppHost.start(AppHost.nextStarted(1000)); // WeChat answers the app's entry activity
        settle("wb_api_share_sns");
        // The first share awards two coins and five experience points.
        assertEquals("口袋又鼓了！2枚小金币和5个经验值归你啦", toast());
        JsonObject report = host.server.state.list("shares").get(0).getAsJsonObject();
        // The report names the item as type and typeId joined by a colon, and channel 0.
        assertEquals("0:101", report.get("item").getAsString());
        assertEquals(0, report.get("channelId").getAsInt());

        shareTo(d, 2);
        Intent qq = AppHost.nextStarted(1000);
        assertEquals(ShareQQEntryActivity.class.getName(), qq.getComponent().getClassName());
        AppHost.start(qq);
        settle("wb_api_share_sns", "wb_api_share_sns");
        // Chooser position 2 is reported with channel id 3.
        assertEquals(3, host.server.state.list("shares").get(1).getAsJsonObject().get("channelId").getAsInt());
        assertEquals(122, user("u1001").get("coin").getAsInt()); // awarded once
    }

    private static void shareTo(Activity a, int channel) {
        // Resetting the shadow first means getLatestAlertDialog can only return a dialog opened by
        // this click.
        ShadowAlertDialog.reset();
        click(a, R.id.gu);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choose);
        // Picks the chooser row at the given position, passing the same number as the item id.
        choose.getListView().performItemClick(null, channel, channel);
        AppHost.idle();
    }

    @Test
    public void c7_nothingToShareWithoutAPage() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=5&typeId=601",
                "wb_api_get_detail", "wb_api_get_talk_topic_detail");
        // Removes the page URL from the item in server state once the detail has loaded.
        item(5, 601).remove("htmlUrl");
        ShadowAlertDialog.reset();
        click(d, R.id.gu);
        // With no page URL, tapping share opens no chooser dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- C8 image preview ----

    @Test
    public void c8_previewSwipesAndZooms() throws Exception {
        String base = host.server.baseUrl() + "/img/";
        // Three images served by the stub server, opened from a plain activity.
        ImagePreviewActivity.gotoPage(caller(), new ArrayList<String>(Arrays.asList(base + "a.png", base + "b.png", base + "c.png")));
        Activity p = AppHost.start(AppHost.nextStarted(1000));
        ExtendedViewPager pager = (ExtendedViewPager) p.findViewById(R.id.gK);
        assertEquals(3, pager.getAdapter().getCount());
        shown(p);
        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.gJ);
        // The first page's image must be decoded into a bitmap drawable within the wait.
        assertTrue(clocked(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        // Laid out again now that the drawable is set.
        shown(p);
        // At its starting scale the image cannot scroll sideways, so the pager takes the swipe.
        assertFalse(image.canScrollHorizontallyFroyo(1));
        // Swiping from 90% to 10% of the width moves to the next page, and the reverse swipe
        // returns.
        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());

        // pinch out: the image grows past the view and takes the next swipe itself
        long t = SystemClock.uptimeMillis();
        // Both fingers sit on the image's horizontal centre line, at y = 200.
        int c = image.getWidth() / 2;
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c - 40, 200, 0));
        // The second finger goes down: pointers are 80 px apart, at c-40 and c+40.
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 40, c + 40));
        // The fingers move to c-80 and c+80, 160 px apart, doubling their spread.
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, c - 80, c + 80));
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 80, c + 80));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c - 80, 200, 0));
        // Zoomed in, the image can scroll both ways, so it now keeps horizontal drags for itself.
        assertTrue(image.canScrollHorizontallyFroyo(1));
        assertTrue(image.canScrollHorizontallyFroyo(-1));

        swipe(pager, 0.9f, 0.1f);
        // The pager stays on page 0 because the zoomed image consumed the swipe.
        assertEquals(0, pager.getCurrentItem());

        // A tap on the image closes the preview.
        image.performClick();
        assertTrue(p.isFinishing());
    }

    /** Waits for cond while the clock runs: the image loader's threads deliver on a delay of the app's clock. */
    private static boolean clocked(java.util.function.BooleanSupplier cond) throws InterruptedException {
        return AppHost.waitFor(() -> {
            AppHost.advance(50);
            return cond.getAsBoolean();
        }, 5000);
    }

    /** A screen of the app that opens the preview (the photo wall, the goods carousel). */
    private static Activity caller() {
        // A bare, set-up Activity is enough as the context that starts the preview.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A finger drawn across the pager, from and to as parts of its width. */
    private static void swipe(View pager, float from, float to) {
        // With a 720-px pager, 0.9 to 0.1 gives 648 to 72 px; integer steps of (72 - 648) * i / 5
        // move by about -115 px each.
        int fromX = (int) (pager.getWidth() * from);
        int toX = (int) (pager.getWidth() * to);
        long t = SystemClock.uptimeMillis();
        // Down, five moves 20 ms apart, then up at 120 ms, all at y = 200.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 200, 0));
        // Advances the clock 500 ms so the pager finishes settling before its page is read.
        AppHost.advance(500);
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1, both at y = 200, with x at a and b.
     */
    private static MotionEvent pinch(long t, int action, float a, float b) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = a;
        coords[0].y = 200;
        coords[1].x = b;
        coords[1].y = 200;
        // Pointer count 2, no meta or button state, precision 1 on both axes, and zero device,
        // edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void c8_anImageThatFailsClosesTheSinglePreview() throws Exception {
        // Port 1 on the local host serves nothing, so loading this single image fails.
        ImagePreviewActivity.gotoPage(caller(), "http://127.0.0.1:1/none.png");
        Activity p = AppHost.start(AppHost.nextStarted(1000));
        assertTrue(clocked(p::isFinishing));
        // The preview closes on failure and leaves a load-failed toast.
        assertEquals("图片加载失败", toast());
    }

    // ---- C9 web page ----

    /** A page plugin as a feature would register it. */
    public static class EchoPlugin extends WBWebBasePlugin {
        /**
         * Static, so it collects calls from every instance the plugin manager creates; it is
         * cleared before use.
         */
        static final List<String> received = new ArrayList<String>();

        @Override
        public boolean handleCommand(String command, String params) {
            // Records the command and its params joined by a space, and reports the command as
            // handled.
            received.add(command + " " + params);
            return true;
        }
    }

    @Test
    public void c9_webPageLoadsAndTheJsBridgeReachesItsPlugin() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        DetailActivity d = openLink("from=push&isUgc=0&type=0&typeId=101");
        AppHost.dropStarted();
        click(d, R.id.cp); // the buy link
        Activity w = AppHost.start(AppHost.nextStarted(1000));
        WebView web = (WebView) w.findViewById(R.id.webview);
        // The shadow's last loaded URL is the decoded buy URL.
        assertEquals("http://shop.birds.example/goods/101", shadowOf(web).getLastLoadedUrl());
        assertEquals("商品详情", ((TextView) w.findViewById(R.id.gy)).getText().toString());
        // A remote page shows this view; the local page checked below hides it.
        assertEquals(View.VISIBLE, w.findViewById(R.id.gu).getVisibility());

        // Registered under the name that prompt messages use; it is unregistered after the prompt
        // checks.
        WBWebPluginManager.getInstance().register("echo", EchoPlugin.class);
        EchoPlugin.received.clear();
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A prompt whose default value is wb_hybrid is a bridge message: the JSON's name picks the
        // plugin, method becomes the command, and data the params.
        assertTrue(chrome.onJsPrompt(web, "", "{\"name\":\"echo\",\"method\":\"hello\",\"data\":\"{\\\"a\\\":1}\"}", "wb_hybrid", prompt()));
        // A message for an unregistered plugin is still consumed, with true.
        assertTrue(chrome.onJsPrompt(web, "", "{\"name\":\"nobody\",\"method\":\"x\",\"data\":\"\"}", "wb_hybrid", prompt()));
        // An empty default value makes this an ordinary prompt, which is neither consumed nor sent
        // to the plugin.
        assertFalse(chrome.onJsPrompt(web, "", "{\"name\":\"echo\",\"method\":\"plain\",\"data\":\"\"}", "", prompt()));
        // Only the wb_hybrid message addressed to echo reached it.
        assertEquals(Collections.singletonList("hello {\"a\":1}"), EchoPlugin.received);
        WBWebPluginManager.getInstance().unregister("echo");
        // a link in the page without "from" opens the item it names
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yeniao://deeplink.app.example/page/detail?type=0&typeId=102"));
        // Replays the started intent's query through openLink, so the detail is opened the usual
        // way.
        DetailActivity linked = openLink(AppHost.nextStarted(1000).getData().getQuery());
        // Waits up to 5000 ms for the linked item's title to be shown.
        assertTrue(AppHost.waitFor(() -> shown(linked).contains("Cedar bird feeder"), 5000));

        // a local page has no browser menu and takes the page's title
        WBWebviewActivity.gotoPage(d, "file:///android_asset/test.html");
        Activity local = AppHost.start(AppHost.nextStarted(1000));
        WBWebview page = (WBWebview) local.findViewById(R.id.webview);
        // The local page loads the asset URL as given.
        assertEquals("file:///android_asset/test.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, local.findViewById(R.id.gu).getVisibility());
        // The page's title callback sets the screen's title text.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "test");
        AppHost.idle();
        assertEquals("test", ((TextView) local.findViewById(R.id.gy)).getText().toString());
    }

    private static JsPromptResult prompt() {
        // Built by reflection with a receiver that does nothing, since the prompt's answer is not
        // checked.
        return org.robolectric.util.ReflectionHelpers.callConstructor(JsPromptResult.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class,
                        (JsResult.ResultReceiver) r -> { }));
    }

    @Test
    public void c9_kolLinkAfterAnotherDetailShowsTheKolItem() throws Exception {
        // Opened without signing in; only the screens' content is checked.
        openLink("from=push&isUgc=0&type=0&typeId=101");
        // a link to the KOL item opened after the binoculars shows the KOL item, not the binoculars
        DetailActivity kol = openLink("from=push&isUgc=0&type=7&typeId=801", "wb_api_get_detail", "wb_api_get_detail",
                "wb_api_get_supportlist", "wb_api_get_supportlist", "wb_api_hot_comment_list", "wb_api_hot_comment_list");
        List<String> texts = shown(kol);
        assertTrue(texts.toString(), texts.contains("Kestrel's raptor notes"));
        assertFalse(texts.contains("Field binoculars 8x42"));
    }
}
