/*
 * Robolectric tests that drive the app's sign-in, video tab, video and 360° players, live room
 * list and live player against a stub server owned by AppHost. The tests assert on the views, the
 * intents the app starts, toasts, dialogs, and the server's recorded call names and JSON state. A
 * test changes what the app will receive by editing that JSON state while holding its lock. Each
 * test gets its own host in setUp, which is stopped in tearDown. The private helpers below find
 * list rows through the unwrapped adapter and find buttons by their tag or visible text, so the
 * assertions need no layout positions.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.app.receiver.NetworkReceiver;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.core.resourcelocator.RlConstants;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.md360.MD360PlayerActivity;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.video.live.LiveActivity;
import com.dratevik.wildbirds.modules.video.live.LivePlayerActivity;
import com.dratevik.wildbirds.modules.video.live.api.GetSubscribeLiveListHelper;
import com.dratevik.wildbirds.modules.video.live.api.LiveItem;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.modules.video.player.VideoView;
import com.dratevik.wildbirds.modules.video.player.ijk.widget.IjkVideoView;
import com.dratevik.wildbirds.stubserver.HomeApis;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.dratevik.wildbirds.utils.IOUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs V1-V4: the video tab, the video and 360° players, the live rooms and the live player, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    /**
     * Upper bound in milliseconds for each wait on the server or the UI, and for the nextStarted
     * calls that need longer than the usual 2000 ms.
     */
    private static final long WAIT = 15000;

    /**
     * Replaced before every test, so a server, its call log and its state never carry over from
     * one test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Both the host and the server state it holds are built from scratch here, so counts such
        // as count("wb_api_type_support") start from zero in every test.
        host = new AppHost(0);
        // Deleting the stored "home_page_data_0" bytes means a test cannot pick up the home data
        // file written by an earlier test.
        IOUtils.removeBytesAt(IOUtils.POSITION.FILES, "home_page_data_0");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server is stopped before the next test creates its
        // own.
        host.stop();
    }

    // ---- V1 video tab

    @Test
    public void v1_videoTabShowsTheLabelsAndEachLabelsVideosWithTheirActions() throws Exception {
        // Signing in through the real login screen runs the follow-up requests that load the
        // labels, which the next wait depends on.
        MainActivity main = signInOnTheLoginScreen("13800000001", "birds123");
        // the sign-in follow-ups fetch the labels; the video tab shows them and the first label's videos
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_slidinglabel_list"), WAIT));
        // A condition that never holds, used with a 300 ms budget, so the label response has a
        // short time to settle before the tab is built.
        AppHost.waitFor(() -> false, 300);
        // The tab is opened only after the labels have arrived, because the first test that
        // follows shows an empty pager when it is opened too early.
        videoTab(main);
        // The three label names must appear in server order; a third label is needed because page
        // index 2 is used below for the empty case.
        assertEquals(Arrays.asList("Waterside", "Wetland 360", "Owls"), AppHost.texts(main.findViewById(R.id.aE)));
        ListView list = videoList(main, 0);
        // The count comes from the unwrapped adapter, so a list header does not turn the two
        // videos into three.
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 2, WAIT));
        assertTrue(row(list, 0).containsAll(Arrays.asList("Kingfisher dive", "kingfisher", "river", "评论 1", "赞 6")));
        // The row text is passed as the failure message, so a duration string that is formatted
        // differently shows up in the report.
        assertTrue(row(list, 1).toString(), row(list, 1).containsAll(Arrays.asList("Wetland in 360", "◷ 01:02:05")));
        // a label with no videos: an empty page, the no-content view
        ((ViewPager) main.findViewById(R.id.rJ)).setCurrentItem(2);
        // Switching pages only starts the page's load; idling lets the fragment be created before
        // the wait for its text.
        AppHost.idle();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main.findViewById(R.id.rJ)).contains("暂无内容"), WAIT));
        ((ViewPager) main.findViewById(R.id.rJ)).setCurrentItem(0);
        // Back on page 0, so the list and card references used below still belong to the visible
        // page.
        AppHost.idle();

        // a video opens the player by its media id
        AppHost.dropStarted();
        // tap adds the list's header count, so index 0 is the first video even when the list has a
        // header.
        tap(list, 0);
        Intent play = AppHost.nextStarted(2000);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the media id 9001, not the item id; the item id 501 goes separately as
        // video_type_id and, below, as the comment screen's item_id.
        assertEquals(9001, play.getLongExtra("video_id", 0));
        assertEquals("Kingfisher dive", play.getStringExtra("video_title"));
        assertEquals(4, play.getIntExtra("video_type", 0));
        assertEquals(501, play.getLongExtra("video_type_id", 0));

        // a like is sent once after the 400 ms pause and counted by the server; a second tap sends nothing
        tagged(card(list, 0), "support").performClick();
        // The like request is sent only after the 400 ms pause has passed on the test clock.
        AppHost.advance(400);
        // count reads the server's call log, so exactly one support request proves the tap was
        // sent once.
        assertTrue(AppHost.waitFor(() -> count("wb_api_type_support") == 1, WAIT));
        // The card is rebuilt from the adapter, so the new count of 7 shows that the list data was
        // updated and not only the old view.
        assertTrue(row(list, 0).toString(), row(list, 0).contains("赞 7"));
        // Checks the server side too: the item found by page 0, type 4 and id 501 now holds 7 in
        // its stored state.
        assertEquals(7, HomeApis.findItem(host.server.state, 0, 4, 501).get("supportNumber").getAsInt());
        tagged(card(list, 0), "support").performClick();
        AppHost.advance(400);
        AppHost.waitFor(() -> false, 300);
        // The pause above gives a second request time to arrive; the count is still 1 because a
        // card that is already liked sends nothing.
        assertEquals(1, count("wb_api_type_support"));

        // No dropStarted is needed here because the video intent was already taken by nextStarted.
        tagged(card(list, 0), "comment").performClick();
        Intent comment = AppHost.nextStarted(2000);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("501", comment.getStringExtra("item_id"));
        // A label shown on the card is clicked through textIn, which climbs to the parent view
        // that handles the click.
        textIn(card(list, 0), "river").performClick();
        Intent search = AppHost.nextStarted(2000);
        assertEquals(SearchLabelActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("river", search.getStringExtra("label"));
        // a share to QQ is reported to the server
        ShadowAlertDialog.reset();
        tagged(card(list, 0), "share").performClick();
        // Item 2 of the chooser is clicked directly through its list view; the null view is
        // allowed because only the position and id are passed on.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        // The share target's activity has to be started for the share to be reported, so the
        // intent is launched instead of only inspected.
        AppHost.start(AppHost.nextStarted(2000));
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_share_sns"), WAIT));
        main.finish();
    }

    /**
     * Runs the app with the server down and then up again, checking that the tab is rebuilt when
     * it is shown again and that a page whose label was removed shows the failure text.
     */
    @Test
    public void v1_labelsThatArriveLateShowOnTheNextVisitAndAGoneLabelFailsToLoad() throws Exception {
        // the server can't be reached when the app starts: no labels, the tab has no pages
        AppHost.signIn("13800000002", "birds456");
        int port = Integer.parseInt(host.server.state.host.split(":")[1]);
        host.server.stop();
        // The main screen starts while the server is down, so no labels can be fetched.
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        videoTab(main);
        // With no labels the pager adapter holds zero pages, not an error page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.rJ)).getAdapter().getCount());
        assertTrue(AppHost.texts(main.findViewById(R.id.aE)).isEmpty());

        // a later sign-in fetches them; the tab shows them when it is shown again
        host.server.start(port);
        AppHost.signIn("13800000002", "birds456");
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_slidinglabel_list"), WAIT));
        AppHost.waitFor(() -> false, 300);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Leaving the video tab and coming back makes it show again, which is the point at which
        // the late labels are expected to appear.
        tabs.setCurrentTab(MainActivity.PAGE_HOME_INDEX);
        AppHost.idle();
        videoTab(main);
        assertEquals(Arrays.asList("Waterside", "Wetland 360", "Owls"), AppHost.texts(main.findViewById(R.id.aE)));
        // The first page's list loads from the restarted server and reaches the same two videos as
        // in the first test.
        assertTrue(AppHost.waitFor(() -> data(videoList(main, 0)).getCount() == 2, WAIT));

        // the server dropped a label since: its page fails
        synchronized (host.server.state) {
            // Index 2 is the third label, "Owls", so the app's page 2 now asks for a label the
            // server no longer has.
            host.server.state.list("videoLabels").remove(2);
        }
        ((ViewPager) main.findViewById(R.id.rJ)).setCurrentItem(2);
        AppHost.idle();
        // The failure text is different from the empty-page text checked in the first test, so the
        // two cases are told apart.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main.findViewById(R.id.rJ)).contains("加载失败"), WAIT));
        main.finish();
    }

    // ---- V2 video player

    @Test
    public void v2_playerPlaysTheServersUrlAndWarnsOnAMobileNetwork() throws Exception {
        // The player asks the server for the media address, so it needs a signed-in session.
        AppHost.signIn("13800000001", "birds123");
        // Media id 9001 with type 4 and item id 501 is the kingfisher video in the server state,
        // which resolves to kingfisher-dive.mp4.
        VideoPlayerActivity.gotoPlayVideo(screen(), 9001, "Kingfisher dive", 4, 501);
        Activity player = AppHost.start(AppHost.nextStarted(2000));
        VideoView video = (VideoView) player.findViewById(R.id.rq);
        ShadowVideoView screen = shadowOf(video);
        // The path is set only after the address request returns, so the test waits for it to be
        // non-null before comparing it.
        assertTrue(AppHost.waitFor(() -> screen.getVideoPath() != null, WAIT));
        assertEquals("http://" + host.server.state.host + "/media/kingfisher-dive.mp4", screen.getVideoPath());
        assertTrue(video.isPlaying());
        assertTrue(AppHost.texts(player).contains("加载中"));
        assertTrue(containsText(player.findViewById(R.id.rE), "Kingfisher dive")); // the controls' title
        // The shadow does not prepare media by itself, so the prepared callback is called by hand;
        // with null the listener must not depend on its player argument.
        screen.getOnPreparedListener().onPrepared(null); // the device has the first frames
        assertEquals(View.GONE, player.findViewById(R.id.ii).getVisibility());

        // the connection turns to a mobile one: paused, and asked whether to go on
        networkChanged();
        assertFalse(video.isPlaying());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("当前为非WiFi网络，继续播放将消耗流量"));
        // textIn returns the clickable view around the button text, so the dialog's own handler
        // runs.
        textIn(ask.getWindow().getDecorView(), "继续播放").performClick();
        assertTrue(video.isPlaying());
        // A second change brings up a new dialog; this time it is cancelled and the video stays
        // paused.
        networkChanged();
        textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertFalse(video.isPlaying());

        // As with onPrepared, completion is called by hand, and the finished video closes the
        // player.
        screen.getOnCompletionListener().onCompletion(null); // played to the end
        assertTrue(player.isFinishing());
    }

    /**
     * Covers four failures in order: an unknown media id, a blank path, a mobile network warning
     * before a path is played, and a playback error.
     */
    @Test
    public void v2_unknownVideoBadPathMobileNetworkAndPlaybackError() throws Exception {
        // a media id the server does not know: the player says so and closes
        Activity main = screen();
        // Media id 777 and item id 999 match nothing in the server state, so the address lookup
        // fails.
        VideoPlayerActivity.gotoPlayVideo(main, 777, "Gone", 4, 999);
        Activity player = AppHost.start(AppHost.nextStarted(2000));
        // The screen closes after the failed request, not at once, so this waits on isFinishing.
        assertTrue(AppHost.waitFor(player::isFinishing, WAIT));
        assertEquals("无效视频地址", toast());

        // by path: a blank one opens nothing; on a mobile network the player opens only after the warning
        VideoPlayerActivity.gotoPlayVideo(main, " ", "t");
        assertEquals("视频地址无效!", toast());
        // getNextStartedActivity returning null shows that the blank path did not queue any
        // intent.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        String path = "http://" + host.server.state.host + "/media/owls-by-night.mp4";
        VideoPlayerActivity.gotoPlayVideo(main, path, "Owls by night");
        // Started intents are cleared so that nextStarted returns the player intent queued by the
        // dialog's continue button and nothing older.
        AppHost.dropStarted();
        textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续播放").performClick();
        Intent byPath = AppHost.nextStarted(2000);
        assertEquals(path, byPath.getStringExtra("video_path"));
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switches the shadow's active network to a connected wifi network so the next call by
        // path can skip the warning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The current latest dialog is kept so the assertion below can show that no new dialog was
        // created.
        Dialog warned = ShadowDialog.getLatestDialog();
        VideoPlayerActivity.gotoPlayVideo(main, path, "Owls by night"); // on wifi: straight to the player
        assertEquals(warned, ShadowDialog.getLatestDialog());
        player = AppHost.start(AppHost.nextStarted(2000));
        // The player that was opened plays exactly the path passed in, with no server lookup.
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.rq)).getVideoPath());

        // the device can't play it: an error dialog whose button closes the player
        shadowOf((VideoView) player.findViewById(R.id.rq)).getOnErrorListener().onError(null, 1, 0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(error.getWindow().getDecorView()).contains("视频播放失败！"));
        textIn(error.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(player.isFinishing());
    }

    // ---- V3 360° video

    @Test
    public void v3_a360VideoFromTheHomeFeedPlaysOnItsClockWithTouchControls() throws Exception {
        // The address has to match the path the server returns for the 360 video, or the metadata
        // below will not be found.
        String url = "http://" + host.server.state.host + "/media/wetland-360.mp4";
        // The shadow retriever reports 30000 ms for this URL, which gives the "00:30" total
        // checked below.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        AppHost.signIn("13800000003", "birds789");
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Takes the first list in the home pager, which is where the 360 video appears.
        ListView feed = AppHost.views(main.findViewById(R.id.rJ), ListView.class).get(0);
        // rowWith returns -1 until a row with the title exists, so this waits for the feed to
        // load.
        assertTrue(AppHost.waitFor(() -> rowWith(feed, "Wetland in 360") >= 0, WAIT));
        AppHost.dropStarted();
        tap(feed, rowWith(feed, "Wetland in 360"));
        Intent open = AppHost.nextStarted(2000);
        assertEquals(MD360PlayerActivity.class.getName(), open.getComponent().getClassName());
        MD360PlayerActivity player = (MD360PlayerActivity) AppHost.start(open);
        assertEquals("Wetland in 360", ((TextView) player.findViewById(R.id.pi)).getText().toString());
        // The view with id kj is expected to go GONE once the video has been set up; the wait
        // covers the address request.
        assertTrue(AppHost.waitFor(() -> player.findViewById(R.id.kj).getVisibility() == View.GONE, WAIT));
        // The hint is visible because the config preference has not yet been set to false.
        assertTrue(player.findViewById(R.id.it).getVisibility() == View.VISIBLE); // first 360 video: the hint
        assertEquals("00:30", ((TextView) player.findViewById(R.id.oC)).getText().toString());

        // 10500 ms on the test clock shows as "00:10", so the elapsed time is shown in whole
        // seconds rounded down.
        AppHost.advance(10500);
        assertEquals("00:10", ((TextView) player.findViewById(R.id.oE)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.ig).getVisibility()); // controls hide after 5 s
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to bring back the controls and dismiss the hint.
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ig).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.it).getVisibility());
        // The default is true, so reading false proves the touch wrote the preference.
        assertFalse(player.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_first_play_360video", true));

        player.findViewById(R.id.jF).performClick(); // pause: the clock stops
        // With playback paused, five more seconds leave the clock at "00:10".
        AppHost.advance(5000);
        assertEquals("00:10", ((TextView) player.findViewById(R.id.oE)).getText().toString());
        assertFalse(player.isFinishing());
        player.findViewById(R.id.jF).performClick(); // play to the end: the screen closes
        // Resuming at 10.5 s and running 21 s more reaches 31.5 s, past the 30 s length, so the
        // player finishes.
        AppHost.advance(21000);
        assertTrue(player.isFinishing());
        main.finish();
    }

    @Test
    public void v3_noIdOrAnUnknownVideoClosesThe360Player() throws Exception {
        Activity main = screen();
        // Id 0 counts as no id: the player closes at once, without a network request.
        MD360PlayerActivity.gotoPlayVideo(main, 0, "none", 8, 901);
        assertTrue(AppHost.start(AppHost.nextStarted(2000)).isFinishing());
        // The call log shows that no address request was made for id 0.
        assertFalse(host.server.calls.contains("wb_api_get_video_url"));
        // Id 4242 is not in the server state, so the address request fails and a toast is shown.
        MD360PlayerActivity.gotoPlayVideo(main, 4242, "gone", 8, 901);
        Activity player = AppHost.start(AppHost.nextStarted(2000));
        assertTrue(AppHost.waitFor(player::isFinishing, WAIT));
        assertEquals("视频链接失效", toast());
    }

    // ---- V4 live rooms and the live player

    @Test
    public void v4_liveRoomsSubscribeAndOpenTheirStreams() throws Exception {
        // The subscribe actions below record the signed-in user on the server, so a session is
        // needed.
        AppHost.signIn("13800000001", "birds123");
        // follow goes through the launcher with a page URL and returns the intent it starts, which
        // must open the live rooms screen.
        Activity live = AppHost.start(follow(RlConstants.PAGE_URL_PREFIX + "/live"));
        assertEquals(LiveActivity.class, live.getClass());
        ListView list = AppHost.views(live.getWindow().getDecorView(), ListView.class).get(0);
        // Four rooms are expected: live, page-type, not yet started and ended, at list indexes 0
        // to 3.
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 4, WAIT));
        assertTrue(AppHost.texts(live).contains("直播间"));
        assertTrue(row(list, 0).containsAll(Arrays.asList("直播中", "Heron nest cam")));
        // Index 2 is the room that has not started; its row shows its start time instead of a
        // status.
        assertTrue(row(list, 2).containsAll(Arrays.asList("05月01号 19:30开始", "Swift colony returns")));
        assertTrue(row(list, 3).containsAll(Arrays.asList("直播结束", "Dawn chorus")));

        // subscribe to the room that has not started, then cancel; the server keeps what was done
        View subscribe = tagged(card(list, 2), "subscribe");
        assertTrue(((TextView) subscribe).getText().toString().endsWith("订阅"));
        subscribe.performClick();
        // Row index 2 is the room whose server id is 3, so the wait reads that room's subscribers
        // array.
        assertTrue(AppHost.waitFor(() -> subscribers(3).contains("u1001"), WAIT));
        assertEquals("取消订阅", ((TextView) tagged(card(list, 2), "subscribe")).getText().toString());
        // Reads the reminders as the server returns them, so the count shows what the server
        // stored and not what the row shows.
        List<LiveItem> reminders = subscribedLives();
        assertEquals(1, reminders.size());
        assertEquals("Swift colony returns", reminders.get(0).title);
        tagged(card(list, 2), "subscribe").performClick();
        // The same button now cancels, which removes the user from the room's array and empties
        // the reminder list.
        assertTrue(AppHost.waitFor(() -> !subscribers(3).contains("u1001"), WAIT));
        assertTrue(subscribedLives().isEmpty());

        // Intents left from earlier steps are dropped so that the null check below only covers the
        // two taps.
        AppHost.dropStarted();
        tap(list, 2);
        assertEquals("直播还未开始！", toast());
        tap(list, 3);
        assertEquals("直播已结束！", toast());
        // Neither a room that has not started nor an ended room starts an activity; each only
        // shows a toast.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // a live room: its HD stream from the JSON at its HD address
        String base = "http://" + host.server.state.host;
        // Row 0 is room 1, whose JSON has an rtmp stream, HLS and HD addresses and a share page.
        tap(list, 0);
        Intent player = AppHost.nextStarted(WAIT);
        assertEquals(LivePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The main url extra is the rtmp address, while the HLS and HD addresses are passed as
        // separate extras.
        assertEquals("rtmp://live.birds.example/live/heron-nest", player.getStringExtra("url"));
        assertEquals("Heron nest cam", player.getStringExtra("title"));
        assertEquals(base + "/live/1/hls", player.getStringExtra("hls_url"));
        assertEquals(base + "/live/1/hd", player.getStringExtra("hls_hd_url"));
        assertEquals("http://www.birds.example/live/1", player.getStringExtra("share_url"));
        // a page-type room: the stream named in its page
        tap(list, 1);
        // The page-type room at row 1 is resolved to the index.m3u8 stream on the server for room
        // 2.
        assertEquals(base + "/live/2/index.m3u8", AppHost.nextStarted(WAIT).getStringExtra("url"));
        // without an HD stream the HLS one; without either the room's own page in the browser
        synchronized (host.server.state) {
            // Without rtmpUrl, room 1's url falls back to its HLS index.m3u8 stream.
            live(1).getAsJsonObject("stream").remove("rtmpUrl");
        }
        tap(list, 0);
        assertEquals(base + "/live/1/index.m3u8", AppHost.nextStarted(WAIT).getStringExtra("url"));
        synchronized (host.server.state) {
            // With no stream object at all, the tap opens a VIEW intent for the room's own page
            // instead of the player.
            live(1).remove("stream");
        }
        tap(list, 0);
        Intent browser = AppHost.nextStarted(WAIT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://live.birds.example/room/1"), browser.getData());
    }

    /**
     * Runs signed out: the subscribe tap must send the user to sign in and leave the server's
     * subscriber list unchanged.
     */
    @Test
    public void v4_signedOutSubscribeIsRefusedAndSendsToSignIn() throws Exception {
        // The title query parameter becomes the screen's title, checked as "Live" on the next
        // line.
        Activity live = AppHost.start(follow(RlConstants.PAGE_URL_PREFIX + "/live?title=Live"));
        assertTrue(AppHost.texts(live).contains("Live"));
        ListView list = AppHost.views(live.getWindow().getDecorView(), ListView.class).get(0);
        assertTrue(AppHost.waitFor(() -> data(list).getCount() == 4, WAIT));
        assertTrue(((TextView) tagged(card(list, 2), "subscribe")).getText().toString().endsWith("订阅"));
        AppHost.dropStarted();
        tagged(card(list, 2), "subscribe").performClick();
        Intent next = AppHost.nextStarted(WAIT);
        assertNotNull(next);
        assertEquals(LoginVideoActivity.class.getName(), next.getComponent().getClassName());
        // Room 3 still has only its single existing subscriber, so no subscribe request took
        // effect.
        assertEquals(Collections.singletonList("u1002"), subscribers(3));
    }

    @Test
    public void v4_livePlayerPlaysPausesRefetchesAndFailsWhenTheRoomEnds() throws Exception {
        // The player is started with the addresses of room 1, so the room lookups made during play
        // go to the same room.
        String base = "http://" + host.server.state.host;
        LivePlayerActivity.gotoPlayer(screen(), "rtmp://live.birds.example/live/heron-nest", "Heron nest cam",
                base + "/live/1/hls", base + "/live/1/hd", "http://www.birds.example/live/1", base + "/img/live-1.png", "Chicks");
        Activity player = AppHost.start(AppHost.nextStarted(2000));
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.rH);
        assertTrue(AppHost.texts(player).contains("Heron nest cam"));
        // isPlaying turns true only after preparation, so this waits on it instead of checking
        // once.
        assertTrue(AppHost.waitFor(video::isPlaying, WAIT)); // the stream starts once prepared
        assertEquals(View.GONE, player.findViewById(R.id.ii).getVisibility());
        AppHost.advance(3000);
        // After 3000 ms of test clock the position is at least 3000.
        assertTrue(video.getCurrentPosition() >= 3000);

        player.findViewById(R.id.jF).performClick(); // pause
        assertFalse(video.isPlaying());
        // Resuming asks for the stream address again, so a change on the server shows up on the
        // next play.
        player.findViewById(R.id.jF).performClick(); // play: the stream address is asked for again
        assertTrue(AppHost.waitFor(video::isPlaying, WAIT));

        // the controls: shown on the pause button, hidden after 5 s
        View pause = player.findViewById(R.id.gE);
        // The button with id gE is a second pause control; its parent is the view that is shown
        // and then hidden.
        pause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, ((View) pause.getParent()).getVisibility());
        AppHost.advance(5000);
        // The parent is hidden again five seconds after the pause.
        assertEquals(View.GONE, ((View) pause.getParent()).getVisibility());

        // the room ended meanwhile: no stream to go back to, an error dialog that closes the player
        synchronized (host.server.state) {
            // Status 2 marks the room as ended in the server state, so the next address request
            // returns no stream.
            live(1).addProperty("status", 2);
        }
        player.findViewById(R.id.jF).performClick();
        // Both the null check and the text are needed because an older dialog may still be the
        // latest one until the error arrives.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("视频播放失败！"), WAIT));
        textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
        assertTrue(player.isFinishing());
    }

    // ---- helpers

    private MainActivity signInOnTheLoginScreen(String mobile, String password) throws Exception {
        // The "from_splash" value is the origin extra that the login screen is opened with here.
        Activity login = AppHost.start(new Intent(AppHost.app(), LoginVideoActivity.class).putExtra("from", "from_splash"));
        ((EditText) login.findViewById(R.id.in)).setText(mobile);
        ((EditText) login.findViewById(R.id.io)).setText(password);
        // Submits the form; the sign-in result starts one or more activities.
        login.findViewById(R.id.im).performClick();
        Intent next;
        // Starts other than MainActivity are skipped; a null from nextStarted ends the loop and
        // fails the check below.
        do {
            next = AppHost.nextStarted(WAIT);
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        MainActivity main = (MainActivity) AppHost.start(next);
        // Clears anything started while MainActivity was created, so later nextStarted calls see
        // only intents started by the test.
        AppHost.dropStarted();
        return main;
    }

    /** A screen to start others from. */
    private static Activity screen() {
        // A bare Activity is set up so that starting intents has a context that is not tied to the
        // app's own screens.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void videoTab(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.PAGE_INFOMATION_INDEX);
        // Idling lets the tab's fragment be created and attached before views are looked up.
        AppHost.idle();
    }

    /** The list of the video tab's page at index. */
    private static ListView videoList(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.rJ);
        // Searches the child fragments of the fragment in container fd, skipping any that are null
        // or have no view yet.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.fd)
                .getChildFragmentManager().getFragments()) {
            // A page matches when its KEY_ID argument is index + 1, so index 0 finds KEY_ID 1; the
            // page title check needs the adapter to know that index.
            if (f != null && f.getView() != null && pager.getAdapter().getPageTitle(index) != null
                    && f.getArguments().getLong("KEY_ID") == index + 1) {
                return AppHost.views(f.getView(), ListView.class).get(0);
            }
        }
        // An AssertionError is thrown so that a missing page fails the test with the index in its
        // message.
        throw new AssertionError("no page " + index);
    }

    private static Intent follow(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The launcher is named directly, so the page URL is resolved by the app instead of by the
        // intent resolver.
        view.setClassName(AppHost.app().getPackageName(), LauncherActivity.class.getName());
        AppHost.start(view);
        // Returns the intent the launcher started, not the launcher itself, so callers start the
        // target screen.
        return AppHost.nextStarted(2000);
    }

    private static void networkChanged() {
        // The receiver is called directly with a new instance, so the test does not depend on
        // broadcast registration.
        new NetworkReceiver().onReceive(AppHost.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    /**
     * Searches the lives array by numeric id and fails the test when the id is missing, so a typo
     * cannot return null.
     */
    private JsonObject live(long id) {
        for (JsonElement e : host.server.state.list("lives")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no live " + id);
    }

    private List<String> subscribers(long id) {
        // The whole read holds the state's monitor, so the copy is not taken while the array is
        // being changed.
        synchronized (host.server.state) {
            List<String> out = new ArrayList<String>();
            for (JsonElement e : live(id).getAsJsonArray("subscribers")) {
                out.add(e.getAsString());
            }
            return out;
        }
    }

    /** The signed-in user's reminders, as the timer service asks for them. */
    @SuppressWarnings("unchecked")
    private static List<LiveItem> subscribedLives() {
        // The listener fills this list, and syncRequest returns after the request is handled, so
        // the list is complete when it is returned.
        final List<LiveItem> out = new ArrayList<LiveItem>();
        GetSubscribeLiveListHelper helper = new GetSubscribeLiveListHelper();
        helper.setOnDataReceivedListener(new OnDataReceivedListener() {
            @Override
            public void onDataReceived(int code, int ret, Object... data) {
                // Any code other than 0 fails the test inside the callback.
                assertEquals(0, code);
                // A response with no data leaves the list empty instead of failing on data[0].
                if (data.length > 0) {
                    out.addAll((List<LiveItem>) data[0]);
                }
            }
        });
        new ApiHandler().syncRequest("subscribed", helper);
        return out;
    }

    private int count(String apiName) {
        // frequency runs over a copy, so the count is taken from one moment of the call log.
        return Collections.frequency(new ArrayList<String>(host.server.calls), apiName);
    }


    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null with no toast; for a custom toast view its texts are joined with spaces,
        // otherwise the shadow's recorded text is used.
        return t == null ? null : t.getView() != null ? String.join(" ", AppHost.texts(t.getView())) : ShadowToast.getTextOfLatestToast();
    }


    private static boolean containsText(View root, String text) {
        for (TextView t : AppHost.views(root, TextView.class)) {
            // contentEquals compares the text as characters, so styled text still matches the
            // plain string exactly.
            if (text.contentEquals(t.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The shown text's view, or the view around it that takes its clicks. */
    private static View textIn(View root, String text) {
        for (TextView t : AppHost.views(root, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                View v = t;
                // Climbs the parents until it finds a view with a click listener, but stops at
                // root, so it never returns a view outside the searched tree.
                while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                // When nothing up to root handles clicks, the text view itself is returned, and
                // performClick on it is harmless.
                return v.hasOnClickListeners() ? v : t;
            }
        }
        // A missing text fails the test with that text in the message.
        throw new AssertionError("no " + text);
    }

    /** The view of a card that the card tags with this action (R.id.oa). */
    private static View tagged(View card, String action) {
        for (View v : AppHost.views(card, View.class)) {
            // Compares with equals, so a view whose tag under that key is null is never matched.
            if (action.equals(v.getTag(R.id.oa))) {
                return v;
            }
        }
        throw new AssertionError("no " + action);
    }

    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        // A list with headers or footers wraps its adapter; unwrapping makes counts and indexes
        // cover only data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row's view as the list shows it (the adapter binds the same view again). */
    private static View card(ListView list, int i) {
        // A null convertView makes the adapter build a new row view for index i, leaving the rows
        // on screen untouched.
        return data(list).getView(i, null, list);
    }

    private static List<String> row(ListView list, int i) {
        return AppHost.texts(card(list, i));
    }

    private static int rowWith(ListView list, String text) {
        // Returns the first data row whose texts include the string, or -1 when no row does.
        for (int i = 0; i < data(list).getCount(); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, int i) {
        // Converts a data index into a list position: with one header, data index 2 becomes
        // position 3.
        int position = list.getHeaderViewsCount() + i;
        // The position is passed as both position and id, and the view comes from the wrapping
        // adapter, so headers are counted in the same way.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the click's follow-up work, such as toasts and started intents, before the
        // caller checks them.
        AppHost.idle();
    }
}
