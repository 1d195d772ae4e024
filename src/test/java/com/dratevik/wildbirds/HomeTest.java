/*
 * Robolectric tests that drive the home tab and the screens it opens against a stub server owned
 * by AppHost, checking both what the views show and which API names the server logged. Each test
 * gets a new AppHost and cleared list caches from setUp, usually signs in first, starts
 * activities, then polls with AppHost.waitFor until views or server counts reach the expected
 * values. Deep links go through follow, which resolves them with the package manager and returns
 * the intent LauncherActivity started. Taps and clicks return the next started intent, so helpers
 * drop earlier intents first. tearDown lets the call log settle before stopping the host.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.wildbirds.app.receiver.NetworkReceiver;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.core.resourcelocator.RlConstants;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.detail.goods.GoodsDetailActivity;
import com.dratevik.wildbirds.modules.home.script.ScriptActivity;
import com.dratevik.wildbirds.modules.information.InformationActivity;
import com.dratevik.wildbirds.modules.md360.MD360PlayerActivity;
import com.dratevik.wildbirds.modules.talk.TalkListActivity;
import com.dratevik.wildbirds.modules.topic.TopicDetailActivity;
import com.dratevik.wildbirds.modules.topic.TopicListActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.ui.view.banner.ViewFlow;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.utils.IOUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs H1-H7: the home tab's feeds, deep links and the pages they open, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Time limit in milliseconds passed to every AppHost.waitFor that an assertion depends on.
     */
    private static final long WAIT = 15000;
    /**
     * Page-link prefix with a trailing slash, so PAGE + "topic" forms a complete page link for
     * follow.
     */
    private static final String PAGE = RlConstants.PAGE_URL_PREFIX + "/";

    /**
     * Per-test host holding the stub server, its shared state and its call log; created in setUp
     * and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test, so catalogue changes and call counts from one test never reach
        // another.
        host = new AppHost(0);
        // a fresh install: no list cached by an earlier test (the cache is held in a static)
        for (String key : new String[] {"home_page_data_0", "attention_page_data_0", "topic_list_data_0",
                "infomation_page_data_0", "talk_page_data_0"}) {
            // Deletes each feed's cached list file so the first screen shows only what this test's
            // server returns.
            IOUtils.removeBytesAt(IOUtils.POSITION.FILES, key);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        // let this test's background requests (the lifecycle's auto-login among them) reach this test's server:
        // one arriving at the next test's server carries a token that server never issued and signs the user out
        for (int seen = -1, i = 0; seen != host.server.calls.size() && i < 10; i++) {
            seen = host.server.calls.size();
            AppHost.waitFor(() -> false, 500);
        }
        // Stopped only after the log settles, so late requests still reach this server.
        host.stop();
    }

    // ---- H1 recommend feed

    @Test
    public void h1_recommendFeedWithHeaderPagesUntilAnEmptyPageAndRefreshes() throws Exception {
        // The catalogue is changed while holding the state's monitor, the same lock every mutation
        // in this class takes.
        synchronized (host.server.state) {
            // Fifteen older goods plus the ten stock items make 25, so paging gives 20, then 5,
            // then an empty page; dates 2015-01-11 to 2015-01-25 sort them after the stock items.
            for (int i = 1; i <= 15; i++) { // older goods: 25 feed items, pages of 20, 5, then none
                item(1000 + i, "Old goods " + i, "2015-01-" + (10 + i) + " 00:00:00");
            }
        }
        MainActivity main = signedInMain("13800000001", "birds123");
        WBListView feed = feeds(main).get(0);
        // The first page holds 20 items.
        assertTrue(AppHost.waitFor(() -> data(feed).getCount() == 20, WAIT));
        // the header: four quick entries, three banners, the latest KOL
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("News", "Talk", "Owl week", "Topics",
                "Kestrel's raptor notes")));
        ViewFlow banner = banner(feeds(main).get(0));
        // The banner adapter reports 2000 slots per banner, so three banners give 6000.
        assertEquals(3 * 2000, banner.getAdapter().getCount());
        // cards newest first, each type with its own card
        assertTrue(row(feed, 0).containsAll(Arrays.asList("Field binoculars 8x42", "评论 2", "赞 5")));
        assertTrue(row(feed, 8).toString(), row(feed, 8).contains("1999.00")); // flash goods, price in fen
        assertTrue(row(feed, 9).toString(), row(feed, 9).get(1).endsWith("01:02:05")); // 360 video: play overlay with its length

        // Calls are counted from here, so the checks below are relative to whatever loading the
        // start triggered.
        int calls = count("wb_api_get_recommend_list");
        scrollToEnd(feed);
        assertTrue(AppHost.waitFor(() -> data(feed).getCount() == 25, WAIT));
        scrollToEnd(feed);
        // The second scroll fetches the empty page, which marks the list as ended.
        assertTrue(AppHost.waitFor(() -> feed.getDataLogic().isReachedEnd(), WAIT));
        // Exactly two more requests: the page of 5 and the empty page.
        assertEquals(calls + 2, count("wb_api_get_recommend_list"));
        scrollToEnd(feed); // nothing more is asked for past the end
        // A condition that never holds turns waitFor into a plain 300 ms pause, giving a wrong
        // extra request time to show up.
        AppHost.waitFor(() -> false, 300);
        assertEquals(calls + 2, count("wb_api_get_recommend_list"));

        // a pull-down reloads page 0 and the header parts, and shows what the server has now: a new item, and
        // three quick entries, which hide the block (it shows exactly four)
        synchronized (host.server.state) {
            item(1100, "Fresh owl pellets", "2017-01-01 00:00:00");
            // Dropping one entry leaves three, and the block shows only when there are exactly
            // four.
            host.server.state.list("quickEntries").remove(3);
        }
        // Header request counts before the pull-down; each must rise by exactly one.
        int banners = count("wb_api_get_banner_list");
        int entries = count("wb_api_get_quickentry_list");
        int kols = count("wb_api_latest_kol");
        pullDown(feed);
        assertTrue(AppHost.waitFor(() -> row(feed, 0).contains("Fresh owl pellets"), WAIT));
        // A refresh replaces the list with page 0, so 20 rows remain rather than 21 or 45.
        assertEquals(20, data(feed).getCount());
        assertTrue(AppHost.waitFor(() -> count("wb_api_get_banner_list") == banners + 1
                && count("wb_api_get_quickentry_list") == entries + 1 && count("wb_api_latest_kol") == kols + 1, WAIT));
        // "News" disappears because the whole quick-entry block is hidden.
        assertTrue(AppHost.waitFor(() -> !AppHost.texts(main).contains("News"), WAIT));
        main.finish();
    }

    @Test
    public void h1_networkChangeReloadsTheFeedAndBannersThatFailed() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // The port is read from the state's "host:port" string so the server can be restarted
        // where the app already points.
        int port = Integer.parseInt(host.server.state.host.split(":")[1]);
        // Stopped before the main screen starts, so the feed and banner requests both fail.
        host.server.stop(); // the server can't be reached
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        WBListView feed = feeds(main).get(0);
        boolean failed = AppHost.waitFor(() -> AppHost.texts(main).contains("加载失败"), WAIT);
        assertTrue(AppHost.texts(main) + " " + data(feed).getCount(), failed);
        // A failed first page leaves the list empty.
        assertEquals(0, data(feed).getCount());
        ViewFlow banner = banner(feeds(main).get(0));
        assertEquals(0, banner.getAdapter().getCount());

        // Same port as before, so the app's configured address works again.
        host.server.start(port);
        // the system's connectivity broadcast to the app's receiver (registered by the init flow, which runs
        // once per process: only in the first test's application)
        new NetworkReceiver().onReceive(AppHost.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Ten rows: the stock catalogue's first page.
        assertTrue(AppHost.waitFor(() -> data(feed).getCount() == 10, WAIT));
        assertTrue(AppHost.waitFor(() -> banner.getAdapter().getCount() == 3 * 2000, WAIT));
        main.finish();
    }

    // ---- H2 followed authors' feed

    @Test
    public void h2_followedFeedShowsTheItemsOfFollowedAuthorsOnly() throws Exception {
        // The user named in this comment is the stub server's account for these credentials.
        MainActivity main = signedInMain("13800000002", "birds456"); // Kestrel follows Heron only
        List<WBListView> lists = feeds(main);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.rJ);
        // Selecting the second pager page shows the followed feed, which makes its first request.
        pager.setCurrentItem(1);
        WBListView followed = lists.get(1);
        // Heron has posted nothing: an empty page and the no-content view
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_attention_item_list"), WAIT));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("暂无内容"), WAIT));

        synchronized (host.server.state) {
            JsonObject own = item(1200, "Heron's garden feeder", "2016-04-01 00:00:00");
            // Setting the author makes this item appear in the followed feed.
            own.addProperty("userName", "u1001");
        }
        // textView climbs to the nearest ancestor with a click listener, which is what the reload
        // click needs.
        textView(main, "重新加载").performClick(); // the no-content view's reload
        assertTrue(AppHost.waitFor(() -> data(followed).getCount() == 1, WAIT));
        assertTrue(row(followed, 0).containsAll(Arrays.asList("Heron's garden feeder", "Heron")));
        main.finish();
    }

    @Test
    public void h2_feedsShownSignedOutFillOnceTheUserSignsIn() throws Exception {
        // a signed-out user opens the main screen and swipes to the followed feed: both feeds stay empty
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.rJ);
        pager.setCurrentItem(1);
        // Lets both feeds react to the signed-out state before their sign-in requests are dropped.
        AppHost.idle();
        // Discards the sign-in intents so they cannot be mistaken for intents a later step starts.
        AppHost.dropStarted(); // the sign-in screen each feed asked for
        WBListView recommend = feeds(main).get(0);
        WBListView followed = feeds(main).get(1);
        assertEquals(0, data(recommend).getCount());
        assertEquals(0, data(followed).getCount());

        // the user signs in (Heron, who follows Kestrel and Official): its login_success fills both feeds
        AppHost.signIn("13800000001", "birds123");
        // The sign-in alone must fill both feeds, with no pull-down or relaunch.
        assertTrue(AppHost.waitFor(() -> data(recommend).getCount() == 10, WAIT));
        assertTrue(AppHost.waitFor(() -> data(followed).getCount() > 0, WAIT));
        main.finish();
    }

    // ---- H3 deep links

    @Test
    public void h3_everyConfiguredPageOpensFromItsLink() throws Exception {
        // Each row is link path, expected activity class, extra key, expected extra value; a null
        // key skips the extra check.
        String[][] links = {
                {"detail?from=push&isUgc=0&type=1&typeId=201", DetailActivity.class.getName(), "type_id", "201"},
                {"webview?url=http%3A%2F%2Fwww.birds.example&title=Birds", WBWebviewActivity.class.getName(), "url", "http://www.birds.example"},
                {"checkin", "com.dratevik.wildbirds.modules.checkin.CheckinActivity", null, null},
                {"my", MainActivity.class.getName(), "fragIndex", "4"},
                {"person?userName=u1002&nickName=Kestrel", UserpageActivity.class.getName(), "user_name", "u1002"},
                {"party?title=Selfies", "com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity", "title", "Selfies"},
                {"live?title=Live", "com.dratevik.wildbirds.modules.video.live.LiveActivity", "title", "Live"},
                {"news?title=News", InformationActivity.class.getName(), "title", "News"},
                {"hotspot?title=Talk", TalkListActivity.class.getName(), "title", "Talk"},
                {"topic", TopicListActivity.class.getName(), null, null},
                {"goods?title=Flash", "com.dratevik.wildbirds.modules.goods.flash.FlashListActivity", "title", "Flash"},
                {"goodsList?title=Optics&categoryId=1", "com.dratevik.wildbirds.modules.goods.GoodsListActivity", "category_id", "1"},
                {"exchange?title=Mall", "com.dratevik.wildbirds.modules.coinmall.CoinMallActivity", "title", "Mall"},
                {"kol?title=Experts", "com.dratevik.wildbirds.modules.user.kol.KolListActivity", "title", "Experts"},
                {"script?name=Owls&actionParam=label%3Dowl", ScriptActivity.class.getName(), "action_param", "label=owl"},
        };
        for (String[] l : links) {
            // follow returns the intent the launcher started for this link, or null if nothing
            // handled it.
            Intent opened = follow(PAGE + l[0]);
            assertNotNull(l[0], opened);
            assertEquals(l[0], l[1], opened.getComponent().getClassName());
            if (l[2] != null) {
                // String.valueOf makes numeric and string extras comparable; typeId=201 must read
                // "201" whatever type the launcher stored.
                assertEquals(l[0], l[3], String.valueOf(opened.getExtras().get(l[2])));
            }
        }
        // the app's own writers use the locator's scheme and host
        Activity any = AppHost.start(new Intent(AppHost.app(), TalkListActivity.class));
        DetailActivity.gotoDetail(any, "topic", 0, 0, 101L);
        // The link gotoDetail writes is captured and fed back through follow, so writer and router
        // must agree on the format.
        Intent written = shadowOf(AppHost.app()).getNextStartedActivity();
        Intent detail = follow(written.getDataString());
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("topic", detail.getStringExtra("from"));
        // The id written as 101L must come back as a long under type_id.
        assertEquals(101L, detail.getLongExtra("type_id", -1));
        IResourceLocator locator = (IResourceLocator) ServiceProxyFactory.getProxy("proxy_resource_locator")
                .getService("service_resource_locator");
        for (String path : new String[] {RlConstants.PATH_LIVE, RlConstants.PATH_CHECKIN, RlConstants.PATH_MY}) {
            // Each path is checked with the locator directly, without opening a screen.
            assertTrue(path, locator.locate(RlConstants.PAGE_URL_PREFIX + path, false, null).found); // TimerService's
        }
    }

    @Test
    public void h3_linksTheLocatorRefusesOpenNothing() throws Exception {
        // Each of these must make follow return null: either no activity resolves it, or the
        // launcher starts nothing.
        for (String bad : new String[] {
                "birdapp://internal.birdapp.example/page/live", // another scheme and host
                PAGE + "detail?type=0", // required typeId missing
                PAGE + "aviary", // no such page
                RlConstants.PAGE_URL_PREFIX.replace("/page", "/card/") + "detail?type=0&typeId=101"}) { // not a page
            assertNull(bad, follow(bad));
        }
    }

    @Test
    public void h3_quickEntriesAndBannersRouteThroughTheLocator() throws Exception {
        MainActivity main = signedInMain("13800000001", "birds123");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("Owl week"), WAIT));
        // click performs the click and returns the next started intent, waiting up to 2000 ms.
        Intent news = click(textView(main, "News"));
        assertEquals(InformationActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("News", news.getStringExtra("title"));

        // the operator's list: the entry's name becomes the title, its param picks the items
        Intent script = click(textView(main, "Owl week"));
        assertEquals(ScriptActivity.class.getName(), script.getComponent().getClassName());
        // The entry's name becomes the list's title.
        assertEquals("Owl week", script.getStringExtra("title"));
        Activity owls = AppHost.start(script);
        ListView list = AppHost.views(owls.getWindow().getDecorView(), WBListView.class).get(0);
        // Three items match the entry's parameter.
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 3, WAIT));
        assertTrue(AppHost.texts(owls).contains("Owl week"));
        assertTrue(row(list, 0).contains("Cedar bird feeder"));
        assertTrue(row(list, 1).contains("Cranes return to the lake"));

        // a banner opens its link through the launcher: the binoculars' detail
        ViewFlow banner = banner(feeds(main).get(0));
        assertTrue(AppHost.waitFor(() -> banner.getAdapter().getCount() > 0, WAIT));
        // The banner page currently selected is the one clicked.
        Intent view = click(banner.getSelectedView());
        // Banners start a plain VIEW intent with their link, which follow then routes like any
        // external link.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Intent detail = follow(view.getDataString());
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The banner's link points at item 101.
        assertEquals(101L, detail.getLongExtra("type_id", -1));
        Activity binoculars = AppHost.start(detail);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(binoculars).contains("Field binoculars 8x42"), WAIT));
        main.finish();
    }

    @Test
    public void h3_scriptListWithAParamTheServerRefusesShowsTheError() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // The server refuses this parameter, so the list shows the load-failed text.
        Activity script = AppHost.start(follow(PAGE + "script?name=Red&actionParam=colour%3Dred"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(script).contains("加载失败"), WAIT));
        // The request was made, so the error comes from the server's answer rather than a missing
        // call.
        assertTrue(host.server.calls.contains("wb_api_get_list_by_actionparam"));
    }

    // ---- H4 open a feed item by type

    @Test
    public void h4_tappingAFeedItemOpensTheScreenOfItsType() throws Exception {
        MainActivity main = signedInMain("13800000001", "birds123");
        WBListView feed = feeds(main).get(0);
        // Waits for the stock first page of ten rows before tapping any of them.
        assertTrue(AppHost.waitFor(() -> data(feed).getCount() == 10, WAIT));
        // feed order: goods 101, goods 102, news 201, news 202, topic 301, web 401, video 501, talk 601, flash 701, 360 901
        String[] screens = {DetailActivity.class.getName(), DetailActivity.class.getName(), DetailActivity.class.getName(),
                DetailActivity.class.getName(), TopicDetailActivity.class.getName(), WBWebviewActivity.class.getName(),
                VideoPlayerActivity.class.getName(), DetailActivity.class.getName(), GoodsDetailActivity.class.getName(),
                MD360PlayerActivity.class.getName()};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            tap(feed, i);
            // Up to 1000 ms for the tap to start a screen; a null result fails the row's check.
            opened[i] = AppHost.nextStarted(1000);
            assertNotNull("row " + i, opened[i]);
            assertEquals("row " + i, screens[i], opened[i].getComponent().getClassName());
        }
        assertEquals(301L, opened[4].getLongExtra("type_id", -1));
        // The url extra stays percent-encoded as gotoPage wrote it.
        assertEquals("http%3A%2F%2Fwww.birds.example%2Ffestival", opened[5].getStringExtra("url")); // encoded by gotoPage
        assertEquals(701L, opened[8].getLongExtra("type_id", -1));

        // the author's avatar opens the user page, a video's tag the tag search
        Intent user = click(tagged(data(feed).getView(1, null, feed), "avatar"));
        assertEquals(UserpageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u1002", user.getStringExtra("user_name"));
        View video = data(feed).getView(6, null, feed);
        // The tag's text in the video card is the click target.
        Intent label = click(textIn(video, "river"));
        assertEquals("com.dratevik.wildbirds.modules.search.SearchLabelActivity", label.getComponent().getClassName());
        // the latest KOL in the header: its card opens the detail, its picture the author's page
        View kol = banner(feed).getRootView().findViewById(R.id.ll);
        assertEquals(DetailActivity.class.getName(), click(kol.findViewById(R.id.ln)).getComponent().getClassName());
        assertEquals("u1002", click(kol.findViewById(R.id.lj)).getStringExtra("user_name"));
        main.finish();
    }

    // ---- H5 topics

    @Test
    public void h5_topicListOpensATopicWhoseGridOpensTheItemDetail() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity topics = AppHost.start(follow(PAGE + "topic"));
        ListView list = AppHost.views(topics.getWindow().getDecorView(), WBListView.class).get(0);
        // Three topics are listed.
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 3, WAIT)); // topic, video, 360 video
        tap(list, 0);
        Intent open = AppHost.nextStarted(1000);
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity topic = AppHost.start(open);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(topic).contains("Gear and notes for a night of owling."), WAIT));
        ListView grid = (ListView) topic.findViewById(R.id.hW);
        // The grid shows two cells per row, so three goods give two rows: 101 and 102, then 701
        // alone.
        assertTrue(AppHost.waitFor(() -> data(grid).getCount() == 2, WAIT)); // 101|102, 701|-
        View row = data(grid).getView(0, null, grid);
        List<String> cells = AppHost.texts(row);
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("Field binoculars 8x42", "Cedar bird feeder")));
        // Flash prices appear in yuan, the same form as the other cells.
        List<String> flash = AppHost.texts(data(grid).getView(1, null, grid)); // in yuan as the other cells
        assertTrue(flash.toString(), flash.containsAll(Arrays.asList("1999.00", "2599.00")));
        Intent view = click(row.findViewById(R.id.ga));
        Intent detail = follow(view.getDataString());
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("topic", detail.getStringExtra("from"));
        // The clicked cell is the row's second item, 102, and the link carries "topic" as its
        // source.
        assertEquals(102L, detail.getLongExtra("type_id", -1));
    }

    @Test
    public void h5_aTopicTheServerDoesNotKnowShowsTheError() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // An id the stub server has no topic for.
        Activity topic = AppHost.start(new Intent(AppHost.app(), TopicDetailActivity.class).putExtra("type_id", 999L));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(topic).contains("加载失败"), WAIT));
    }

    // ---- H6 talk list, H7 news list

    @Test
    public void h6_talkListFromItsQuickEntryOpensTheTalk() throws Exception {
        MainActivity main = signedInMain("13800000001", "birds123");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("Talk"), WAIT));
        Activity talk = AppHost.start(click(textView(main, "Talk")));
        assertTrue(AppHost.texts(talk).contains("Talk"));
        ListView list = (ListView) talk.findViewById(R.id.hW);
        // One talk in the list.
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 1, WAIT));
        tap(list, 0);
        assertEquals(DetailActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        main.finish();
    }

    @Test
    public void h7_newsListLikesCommentsSharesAndFollowsFromTheList() throws Exception {
        AppHost.signIn("13800000002", "birds456"); // Kestrel, who does not follow the official account
        Activity news = AppHost.start(follow(PAGE + "news?title=News"));
        assertTrue(AppHost.texts(news).contains("News"));
        ListView list = (ListView) news.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 2, WAIT));
        assertTrue(row(list, 0).containsAll(Arrays.asList("Spring migration begins", "Official", "赞 8")));

        // a like counts at once and once only: repeated taps send one request
        tagged(data(list).getView(0, null, list), "support").performClick();
        tagged(data(list).getView(0, null, list), "support").performClick();
        // Moves the scheduler clock forward 500 ms so the delayed request can run.
        AppHost.advance(500);
        assertTrue(AppHost.waitFor(() -> count("wb_api_type_support") == 1, WAIT));
        // The count shown rises by one after the request.
        assertTrue(row(list, 0).contains("赞 9"));
        // A third tap after the like has gone through must send nothing.
        tagged(data(list).getView(0, null, list), "support").performClick();
        AppHost.advance(500);
        AppHost.waitFor(() -> false, 300);
        // Still exactly one request after the pause.
        assertEquals(1, count("wb_api_type_support"));

        // follow the author from the card: the follow button goes away
        tagged(data(list).getView(0, null, list), "attention").performClick();
        // The button's tag is looked up again on a fresh card, since the list rebuilds rows after
        // the follow.
        assertTrue(AppHost.waitFor(() -> tagged(data(list).getView(0, null, list), "attention").getVisibility() == View.GONE, WAIT));
        // The server records the follow as a from/to pair.
        assertTrue(host.server.state.list("follows").toString().contains("{\"from\":\"u1002\",\"to\":\"u1003\"}"));

        Intent comment = click(tagged(data(list).getView(0, null, list), "comment"));
        assertEquals("com.dratevik.wildbirds.modules.comment.CommentActivity", comment.getComponent().getClassName());
        // The item id is passed as a string.
        assertEquals("201", comment.getStringExtra("item_id"));
        Intent user = click(tagged(data(list).getView(0, null, list), "avatar"));
        assertEquals("u1003", user.getStringExtra("user_name"));
        tagged(data(list).getView(0, null, list), "share").performClick(); // the share's channel chooser
        // The most recent dialog shown is the channel chooser.
        android.app.AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        // Four share channels.
        assertEquals(4, chooser.getListView().getAdapter().getCount());
    }

    // ---- helpers

    private MainActivity signedInMain(String mobile, String password) throws Exception {
        // Signs in before the main screen starts, so its first requests are made as this user.
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Drops intents started during launch so later click and nextStarted calls see only what
        // the test triggers.
        AppHost.dropStarted();
        return main;
    }

    /** A goods item in the server's catalogue. */
    private JsonObject item(long typeId, String title, String createDate) {
        // A deep copy of stock item 101, so changing it leaves the original untouched; callers
        // hold the state's lock.
        JsonObject it = com.dratevik.wildbirds.stubserver.HomeApis.findItem(host.server.state, 0, 0, 101).deepCopy();
        it.addProperty("typeId", typeId);
        it.addProperty("title", title);
        it.addProperty("createDate", createDate);
        // Appended to the catalogue; the returned object is still live, so later edits by the
        // caller reach the server.
        host.server.state.list("items").add(it);
        return it;
    }

    private int count(String apiName) {
        // Counts over a copy of the call log, so appends made while counting cannot disturb the
        // count.
        return Collections.frequency(new ArrayList<String>(host.server.calls), apiName);
    }

    /** The home tab's lists: recommend, then followed. */
    private static List<WBListView> feeds(Activity main) {
        // Lists in view order under the pager: index 0 is the recommend feed, index 1 the followed
        // feed.
        return AppHost.views(main.findViewById(R.id.rJ), WBListView.class);
    }


    private static View textView(Activity a, String text) {
        // Searches every TextView in the window; the first exact text match wins.
        for (android.widget.TextView t : AppHost.views(a.getWindow().getDecorView(), android.widget.TextView.class)) {
            // contentEquals compares the text content, so styled text still matches a plain
            // string.
            if (text.contentEquals(t.getText())) {
                View v = t;
                // Climbs to the nearest ancestor with a click listener; if none has one, the
                // topmost View ancestor is returned.
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The home feed's banner, in the list's header. */
    private static ViewFlow banner(ListView feed) {
        // Only header positions are searched, since the banner lives in a header view.
        for (int i = 0; i < feed.getHeaderViewsCount(); i++) {
            List<ViewFlow> found = AppHost.views(feed.getAdapter().getView(i, null, feed), ViewFlow.class);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        throw new AssertionError("no banner");
    }

    /** The view of a card that the card tags with this action (R.id.oa). */
    private static View tagged(View card, String action) {
        for (View v : AppHost.views(card, View.class)) {
            // Cards mark each action's view with a string tag under this key.
            if (action.equals(v.getTag(R.id.oa))) {
                return v;
            }
        }
        throw new AssertionError("no " + action);
    }

    private static View textIn(View root, String text) {
        for (android.widget.TextView t : AppHost.views(root, android.widget.TextView.class)) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The list's own rows, without headers and footers. */
    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps the header adapter so positions and counts cover data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<String> row(ListView list, int i) {
        return AppHost.texts(data(list).getView(i, null, list));
    }

    private static void tap(ListView list, int i) {
        // Adds the header count, so with one header, row 0 is adapter position 1.
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent click(View v) throws InterruptedException {
        v.performClick();
        // Up to 2000 ms for the click to start an activity.
        return AppHost.nextStarted(2000);
    }

    /** Opens a link the way the system does: the manifest's VIEW filter picks the launcher, which routes it. */
    private static Intent follow(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Flag 0 means any activity whose filter matches; no match means the link opens nothing.
        android.content.pm.ResolveInfo handler = AppHost.app().getPackageManager().resolveActivity(view, 0);
        if (handler == null) {
            return null;
        }
        // Every link that resolves must land on LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), handler.activityInfo.name);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        AppHost.start(view);
        // Returns whatever the launcher started; null when it started nothing.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row and relaying out binds it, which is what triggers the next page
        // load.
        list.setSelection(list.getCount() - 1);
        relayout(list);
    }

    private static void relayout(View v) {
        View root = v.getRootView();
        // Re-measures the window at its current size so the layout pass uses the new selection.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        // Runs pending main-thread work, such as a load started by the layout.
        AppHost.idle();
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // The drag must start at the top, where a pull opens the refresh header.
        list.setSelection(0);
        relayout(list);
        // Time passes so any earlier settle animation can finish first.
        AppHost.advance(400);
        list.computeScroll(); // the frames that end the head's last settle animation
        list.computeScroll();
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 400 and 1200, up at 1200: a long drag well past the refresh
        // threshold.
        int[] ys = {10, 400, 1200, 1200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events share one down time and are 20 ms apart, at x 50 with no meta state.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
            list.onTouchEvent(e);
            e.recycle();
        }
        // Time passes after release so the refresh starts and its animation runs.
        AppHost.advance(400);
    }
}
