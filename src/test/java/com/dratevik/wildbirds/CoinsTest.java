/*
 * Drives the app's coin features (check-in, coin mall, tasks, my exchanges, rank, upgrade, invite
 * codes) under Robolectric against the stub server that AppHost starts. Each test gets a fresh
 * AppHost with seeded state in setUp, and tearDown stops it and clears the app's static state, so
 * no test sees another's coins, stock or screens. Tests reach screens the way a user would, mostly
 * from the profile tab through fromProfile and open, and tap by id or by shown text. They also
 * send single requests straight through retOf, so the server's return codes can be checked apart
 * from the UI. Results are judged on both sides: what the screens and toasts show, and the
 * server's own JSON state read through host.server.state.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.modules.checkin.CheckinActivity;
import com.dratevik.wildbirds.modules.checkin.view.CheckinCalendarGridItemView;
import com.dratevik.wildbirds.modules.coinmall.CoinMallActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.checkin.CheckinHelper;
import com.dratevik.wildbirds.modules.common.api.share.ShareSnsHelper;
import com.dratevik.wildbirds.modules.common.api.share.WbMsgShareSnsReq;
import com.dratevik.wildbirds.modules.common.api.user.exchange.ExchangeGoodHelper;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeGoodReq;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.UserUpgradeHelper;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.exchange.api.MyExchangeListBusiness;
import com.dratevik.wildbirds.modules.user.exchange.cargo.MyExchangeCargoInfoActivity;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs K1-K7: check-in, coin mall, tasks, my exchanges, rank, upgrade, invite code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinsTest {

    /**
     * One per test; tests read and change host.server.state through it to set up cases and to
     * check the server's side.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // AppHost points the app at whatever port server.start reports, so 0 is passed and no
        // fixed port is needed.
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        // stop also runs AppHost.reset, which finishes the activities left on the app's stack and
        // clears the LocalBroadcastManager and WXEntry singletons, since Robolectric keeps static
        // state between tests.
        host.stop();
    }

    private JsonObject user(String name) {
        // The server's JSON object for that user. Tests both read it and set properties on it
        // (coin, experience, inviteCode) to arrange a case before the app asks.
        return host.server.state.user(name);
    }

    private long coin(String name) {
        // Throws if the user has no coin field; the seeded users all have one as the tests use
        // them.
        return user(name).get("coin").getAsLong();
    }


    /** Signs in, opens the main screen's profile tab and clicks the entry with the given id there. */
    private static Activity fromProfile(String mobile, String password, int entry) throws Exception {
        // Sign-in goes through syncRequest before the main screen starts, so the profile tab is
        // built for a signed-in user.
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // idle runs the tab switch's queued work so that the fragment in R.id.fd has a view before
        // the next lookup.
        tabs.setCurrentTab(MainActivity.PAGE_PROFILE_INDEX);
        AppHost.idle();
        // Drops the screens queued while the main screen started, so that open sees only the one
        // the click starts.
        AppHost.dropStarted();
        main.getSupportFragmentManager().findFragmentById(R.id.fd).getView().findViewById(entry).performClick();
        // nextStarted's 2000 ms is doubled by waitFor, so this waits up to 4 s of real time.
        return open(2000);
    }

    /** Starts the next screen the app asked for. */
    private static Activity open(long ms) throws Exception {
        Intent next = AppHost.nextStarted(ms);
        // A null intent means the click started nothing within the wait; failing here names that
        // rather than throwing a NullPointerException inside start.
        assertNotNull("the app opened no screen", next);
        return AppHost.start(next);
    }

    private static String nextStartedName() throws InterruptedException {
        Intent next = AppHost.nextStarted(2000);
        // Null when nothing started within the wait; tests assert null to show a tap opened no
        // screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The texts of the last toast the app showed (its own view), or "" when none. */
    private static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The app's toasts carry their own view, so their texts are collected from it and joined
        // with spaces; toastShows can then match a phrase within any one text view.
        return t == null ? "" : String.join(" ", AppHost.texts(t.getView()));
    }

    private static boolean toastShows(String text) throws InterruptedException {
        // Only the latest toast is checked, so an earlier toast still showing the same text passes
        // at once; each test's expected toast texts differ from the toast just before them.
        return AppHost.waitFor(() -> lastToast().contains(text), 5000);
    }

    /** Taps the shown text under root: the click goes to the text's view or the nearest parent taking clicks. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs until a view has a click listener or the parent is no longer a View (the view
        // root); if none takes clicks, the top view is clicked and nothing happens.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the handlers the click posted, so dialogs and toasts exist when the caller looks
        // for them.
        AppHost.idle();
    }

    private static View find(View v, String text) {
        // Hidden and gone subtrees are skipped, so a text in a collapsed view is never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An exact match, unlike toastShows' contains: clickText(list, "50金币") does not match a
        // view showing "150金币".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                // Depth-first in child order, so the first row showing the text wins.
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The list's rows laid out, in order (header and footer views included). */
    private static List<View> rows(ListView list) {
        // A ListView only makes views for rows that fit: measuring and laying it out at 480 by
        // 4000 px gives every row of these short lists a child view, including header and footer
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // After layout the children reflect the adapter's current data; callers lay out again
        // after each refresh.
        list.layout(0, 0, 480, 4000);
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The texts of all the list's rows, laid out tall enough to show them all. */
    private static String rowTexts(ListView list) {
        rows(list);
        // List.toString joins the texts as "[a, b, c]", so tests can match a run of views such as
        // "Bird guide, 库存 5, 兑换中" across one row.
        return AppHost.texts(list).toString();
    }

    /** Sends one of the app's requests now and returns the ret its listener got. */
    private static int retOf(WbApiBaseHelper helper) {
        // MIN_VALUE marks "listener not called", apart from 0 for success and the server's
        // negative refusal codes such as -1224.
        final int[] ret = {Integer.MIN_VALUE};
        // The listener's second argument is the server's ret; the code and extra arguments are
        // ignored.
        OnDataReceivedListener l = (code, r, args) -> ret[0] = r;
        helper.setListener(l);
        new ApiHandler().syncRequest("test", helper);
        // Read straight after syncRequest; the tests' asserts on this value depend on the listener
        // having run by then.
        return ret[0];
    }


    /** Day-of-month labels of the days the calendar marks as checked in (this month's and last month's cells). */
    private static java.util.Set<String> checkedDays(Activity a) {
        List<CheckinCalendarGridItemView> cells = new ArrayList<>();
        // Walks the whole window, so both this month's and last month's calendar cells are
        // included.
        collectCells(a.getWindow().getDecorView(), cells);
        java.util.Set<String> out = new java.util.TreeSet<>();
        // A cell counts as checked in only when its day label has colour R.color.as and its image
        // was created from R.drawable.aE; both must hold.
        int dayColor = a.getResources().getColor(R.color.as);
        for (CheckinCalendarGridItemView c : cells) {
            ImageView iv = (ImageView) c.findViewById(R.id.aM);
            TextView tv = (TextView) c.findViewById(R.id.cg);
            if (tv.getCurrentTextColor() == dayColor && iv.getDrawable() != null
                    && shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.aE) {
                // Labels are day numbers only, so the set holds each once; a TreeSet of strings
                // sorts them as text, e.g. "10" before "9".
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    private static String dayLabel(int daysAgo) {
        // Uses the JVM's default zone. On the 1st, dayLabel(1) is last month's last day, e.g.
        // "31", which is why checkedDays also reads last month's cells.
        return String.valueOf(java.time.LocalDate.now().minusDays(daysAgo).getDayOfMonth());
    }

    private static int imageRes(Activity a, int id) {
        // Compares images by the resource they were created from, through Robolectric's drawable
        // shadow.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void k1_checkinFromProfileMarksTodayAndPaysOnce() throws Exception {
        Activity a = fromProfile("13800000001", "birds123", R.id.jS);
        assertEquals(CheckinActivity.class, a.getClass());
        // The seeded state has this user checked in on the two previous days; waiting for two
        // marks means the list has loaded.
        assertTrue(AppHost.waitFor(() -> checkedDays(a).size() == 2, 5000));
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(dayLabel(1), dayLabel(2))), checkedDays(a));
        View button = a.findViewById(R.id.aO);
        assertTrue(button.hasOnClickListeners());

        button.performClick();
        assertTrue(AppHost.waitFor(() -> checkedDays(a).contains(dayLabel(0)), 5000));
        // Seeded at 120 coins and 260 experience, one check-in pays 5 coins and 10 experience: 125
        // and 270, as the toast says.
        assertEquals(125, coin("u1001"));
        assertEquals(270, user("u1001").get("experience").getAsLong());
        assertTrue(toastShows("5枚小金币和10个经验值"));
        assertFalse(button.hasOnClickListeners()); // checked in: the button takes no more clicks

        // a later visit shows today checked and the button off
        Activity again = AppHost.start(new Intent(a, CheckinActivity.class));
        // Three marks now: the two seeded days plus today.
        assertTrue(AppHost.waitFor(() -> checkedDays(again).size() == 3, 5000));
        assertFalse(again.findViewById(R.id.aO).hasOnClickListeners());
    }

    @Test
    public void k1_checkinDoneElsewhereTodayIsRefused() throws Exception {
        Activity a = fromProfile("13800000002", "birds456", R.id.jS);
        // Waits until the screen has loaded its list, so the screen still offers check-in after
        // the server state changes behind it.
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_checkin_list"), 5000));
        assertEquals(0, retOf(new CheckinHelper())); // the same user checks in on another device
        // u1002 starts at 480 coins; the check-in from the other device adds 5.
        assertEquals(485, coin("u1002"));

        // The screen still takes the click; the refusal comes back as the toast, and the coins
        // stay at 485.
        a.findViewById(R.id.aO).performClick();
        assertTrue(toastShows("您已签到过啦"));
        assertEquals(485, coin("u1002"));
        // A further direct check-in the same day is refused with -1224.
        assertEquals(-1224, retOf(new CheckinHelper()));
    }

    @Test
    public void k1_reminderSwitchAndDailyVideo() throws Exception {
        Activity a = fromProfile("13800000001", "birds123", R.id.jS);
        // The prefs file "config" in private mode (0).
        android.content.SharedPreferences prefs = a.getSharedPreferences("config", 0);
        assertEquals(R.drawable.aL, imageRes(a, R.id.aS)); // on when never set
        a.findViewById(R.id.aR).performClick();
        // Each getBoolean default is the opposite of the value expected, so the check fails if the
        // click never wrote the key.
        assertFalse(prefs.getBoolean(CheckinActivity.KEY_EVERYDAY_NOTIFY, true));
        assertEquals(R.drawable.aM, imageRes(a, R.id.aS));
        a.findViewById(R.id.aR).performClick();
        assertTrue(prefs.getBoolean(CheckinActivity.KEY_EVERYDAY_NOTIFY, false));
        assertEquals(R.drawable.aL, imageRes(a, R.id.aS));

        // the video of the day, bound a moment after it arrives
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_recommend_daily"), 5000));
        AppHost.waitFor(() -> false, 300);
        AppHost.advance(400);
        String title = ((TextView) a.findViewById(R.id.bY)).getText().toString();
        // Either seeded video may be the daily one; the rest of the test follows whichever title
        // is shown.
        assertTrue(title, title.equals("Cranes at dawn") || title.equals("Owls by night"));
        AppHost.dropStarted();
        a.findViewById(R.id.bX).performClick();
        Intent play = AppHost.nextStarted(2000);
        assertEquals("com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity", play.getComponent().getClassName());
        // The player gets the id of the shown video: 301 with one title, 302 with the other.
        assertEquals(title.equals("Cranes at dawn") ? 301 : 302, play.getLongExtra("video_id", 0));
        a.findViewById(R.id.bW).performClick();
        Intent videoTab = AppHost.nextStarted(2000);
        assertEquals(MainActivity.class.getName(), videoTab.getComponent().getClassName());
        // fragIndex 3 is the video tab in the main screen's tab order (home, forest, issue slot,
        // video, profile).
        assertEquals(3, videoTab.getIntExtra("fragIndex", 0));
    }

    /** The signed-in user's default delivery address, from the address list the app fetches after sign-in. */
    private static AddressItem defaultAddress() throws InterruptedException {
        DeliveryAddressManager addresses =
                (DeliveryAddressManager) ServiceProxyFactory.getBaseProxy().getService("delivery_address_manager");
        // The address list arrives asynchronously after sign-in, so the default is polled for
        // before use.
        assertTrue(AppHost.waitFor(() -> addresses.getDefaultAddress() != null, 5000));
        return addresses.getDefaultAddress();
    }

    @Test
    public void k2_coinMallExchangeTakesCoinsAndStock() throws Exception {
        Activity a = fromProfile("13800000001", "birds123", R.id.jT);
        assertEquals(CoinMallActivity.class, a.getClass());
        ListView list = (ListView) a.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Calendar"), 5000));
        // u1001's seeded 120 coins.
        assertTrue(AppHost.texts(a).contains("目前积分：120"));
        assertTrue(rowTexts(list), rowTexts(list).contains("Bird guide, 库存 5, 兑换中, 分享, 100金币, Shop coupon, 库存 20, 兑换中, 分享, "
                + "50金币, 需分享, Regular, Binoculars, 库存 2, 兑换中, 分享, 400金币, Nest box, 库存 10, 2099-01-01 10:00开始, 分享, 80金币, "
                + "Calendar, 已抢光, 已结束"));
        AddressItem address = defaultAddress();

        clickText(list, "100金币");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the default address's detail text, so goods go to that address.
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).toString().contains(address.detailAddress));
        clickText(confirm.getWindow().getDecorView(), "兑换");
        assertTrue(toastShows("兑换成功"));
        // 120 - 100 for the bird guide, and the first exchange item's stock drops from 5 to 4.
        assertEquals(20, coin("u1001"));
        assertEquals(4, host.server.state.list("exchangeItems").get(0).getAsJsonObject().get("stock").getAsInt());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(a).contains("目前积分：20"), 5000));
        assertTrue(rowTexts(list).contains("已兑换"));

        // the app's own checks: too few coins now, and a share comes first
        int calls = host.server.calls.size();
        rows(list);
        clickText(list, "400金币");
        // 20 coins against 400: the app refuses on its own, before any request.
        assertTrue(toastShows("金币不足"));
        rows(list);
        // The coupon needs a share first, so the tap opens the share choice instead of a confirm
        // dialog.
        clickText(list, "50金币, 需分享");
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信好友", share.getListView().getAdapter().getItem(0));
        assertFalse(host.server.calls.subList(calls, host.server.calls.size()).contains("wb_api_exchange_item"));

        // shared to WeChat friends: the share report reaches the server and the coupon can be had
        user("u1001").addProperty("coin", 60); // earned meanwhile
        AppHost.dropStarted();
        // Position 0 is "微信好友", as checked above.
        share.getListView().performItemClick(null, 0, 0);
        open(2000); // WXEntryActivity hands the share to WeChat
        open(2000); // WeChat answers it
        // The coupon row no longer says it needs a share once the server has the share report and
        // the list refreshes.
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Shop coupon, 库存 20, 兑换中, 分享, 50金币, Regular"), 5000));
        assertTrue(host.server.calls.contains("wb_api_share_sns"));
        // Read from the server after the share, so it includes any share award; the screen must
        // show the same number.
        long before = coin("u1001"); // with the share's award, shown after the refresh
        assertTrue(AppHost.waitFor(() -> AppHost.texts(a).contains("目前积分：" + before), 5000));
        clickText(list, "50金币");
        Dialog confirm2 = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm2.getWindow().getDecorView()).contains("确定要兑换吗？"));
        clickText(confirm2.getWindow().getDecorView(), "兑换");
        assertTrue(toastShows("兑换成功，请查看优惠码"));
        // The coupon costs 50 coins, taken from the amount just read.
        assertEquals(before - 50, coin("u1001"));
    }

    private static int exchange(long itemId, long addressId) {
        // Returns the server's ret for one exchange by the signed-in user, of the item to the
        // address (0 for no address).
        WbMsgExchangeGoodReq req = new WbMsgExchangeGoodReq();
        req.exchangeItemId = itemId;
        req.deliveryAddressId = addressId;
        return retOf(new ExchangeGoodHelper(req));
    }

    @Test
    public void k2_exchangeRulesOnTheServer() throws Exception {
        // Gives u1002 address 8 and u1003 address 9, so each can exchange goods later and u1001
        // can be tried with someone else's address.
        for (String[] a : new String[][] {{"8", "u1002"}, {"9", "u1003"}}) {
            JsonObject address = new JsonObject();
            address.addProperty("id", Long.parseLong(a[0]));
            address.addProperty("userName", a[1]);
            host.server.state.list("addresses").add(address);
        }
        AppHost.signIn("13800000001", "birds123");
        // -1229 for an item id the server does not have.
        assertEquals(-1229, exchange(99, 7));
        assertEquals(-1236, exchange(4, 7)); // not started
        assertEquals(-1232, exchange(5, 7)); // ended
        assertEquals(-1231, exchange(2, 0)); // not shared yet
        assertEquals(-1234, exchange(3, 7)); // 120 coins, 400 needed
        assertEquals(-1250, exchange(1, 0)); // goods need an address
        assertEquals(-1250, exchange(1, 9)); // u1003's address
        // None of the refusals took coins.
        assertEquals(120, coin("u1001"));
        assertEquals(0, exchange(1, 1));
        // A repeat of the same exchange is refused with -1230; coins stay at 20, 120 - 100.
        assertEquals(-1230, exchange(1, 1));
        assertEquals(20, coin("u1001"));

        // shared (the app's share report): the coupon (a code, no address) can be had
        WbMsgShareSnsReq shared = new WbMsgShareSnsReq();
        // typeId 2 names the coupon item; the share report is what lets item 2 be exchanged.
        shared.type = 9;
        shared.typeId = 2;
        assertEquals(0, retOf(new ShareSnsHelper(shared)));
        // Coins are raised so that only the level rule can refuse the next exchange.
        user("u1001").addProperty("coin", 1000);
        assertEquals(0, exchange(2, 0));
        assertEquals(-1235, exchange(3, 1)); // level 2, level 3 needed

        // the last two binoculars go to others: out of stock
        AppHost.signIn("13800000003", "birds789");
        // The binoculars' stock of 2 goes to u1003 and u1002, at 400 coins each: u1002's 480
        // becomes 80.
        assertEquals(0, exchange(3, 9));
        AppHost.signIn("13800000002", "birds456");
        assertEquals(0, exchange(3, 8));
        assertEquals(80, coin("u1002"));
        AppHost.signIn("13800000001", "birds123");
        // With 1000 coins u1001 is refused only for stock: -1233.
        assertEquals(-1233, exchange(3, 1));
    }

    /** Opens the task list from the coin mall's earn-coins entry. */
    private static Activity tasks() throws Exception {
        Activity mall = fromProfile("13800000001", "birds123", R.id.jT);
        // R.id.aX on the mall screen opens the task list.
        mall.findViewById(R.id.aX).performClick();
        return open(2000);
    }

    @Test
    public void k3_tasksShowProgressAndOpenTheirScreens() throws Exception {
        Activity a = tasks();
        assertEquals("com.dratevik.wildbirds.modules.user.task.TaskActivity", a.getClass().getName());
        ListView list = (ListView) a.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Daily check-in"), 5000));
        String rows = rowTexts(list);
        assertTrue(rows, rows.contains("Daily check-in, 0/1, 金币+5，经验+10"));
        assertTrue(rows, rows.contains("Invite friends, 无限次, 金币+20，经验+30"));
        // A task with no reward shows no reward text, rather than "金币+0".
        assertTrue(rows, rows.contains("Read the rules, 0/1") && !rows.contains("金币+0"));

        // a task without a screen does nothing; the check-in task opens the check-in
        AppHost.dropStarted();
        // The row view and position both count header rows; the task in row 5 has no screen to
        // open.
        list.performItemClick(rows(list).get(5), 5, 5);
        assertNull(nextStartedName());
        list.performItemClick(rows(list).get(1), 1, 1);
        assertEquals(CheckinActivity.class.getName(), nextStartedName());
        // Opening the check-in from a task also finishes the task screen.
        assertTrue(a.isFinishing());

        assertEquals(0, retOf(new CheckinHelper()));
        Activity again = AppHost.start(new Intent(a, a.getClass()));
        ListView list2 = (ListView) again.findViewById(R.id.hW);
        // A fresh task screen shows the direct check-in as done.
        assertTrue(AppHost.waitFor(() -> rowTexts(list2).contains("Daily check-in, 1/1"), 5000));
        again.findViewById(R.id.gu).performClick();
        assertEquals("com.dratevik.wildbirds.modules.user.rank.RankActivity", nextStartedName());
    }

    @Test
    public void k4_myExchangesAndShipmentTracking() throws Exception {
        Activity mall = fromProfile("13800000001", "birds123", R.id.jT);
        // On the mall screen R.id.gu opens my exchanges.
        mall.findViewById(R.id.gu).performClick();
        Activity a = open(2000);
        assertEquals("com.dratevik.wildbirds.modules.user.exchange.MyExchangeListActivity", a.getClass().getName());
        ListView list = (ListView) a.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Calendar"), 5000));
        // The seeded exchange: 10 coins, being mailed.
        assertTrue(rowTexts(list), rowTexts(list).contains("Calendar, 消耗10金币, 邮寄中"));

        list.performItemClick(rows(list).get(1), 1, 1);
        Activity cargo = open(2000);
        // The tracking screen gets the exchange's id 501 as a long extra.
        assertEquals(501, cargo.getIntent().getLongExtra("user_exchange_item_id", 0));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(cargo).contains("Left the sorting centre"), 5000));
        assertTrue(AppHost.texts(cargo).contains("Picked up"));

        // a new exchange comes first, waiting for shipment, with nothing to track yet
        assertEquals(0, exchange(1, 1));
        Activity again = AppHost.start(new Intent(a, a.getClass()));
        ListView list2 = (ListView) again.findViewById(R.id.hW);
        // Newest first: the new exchange, waiting for shipment, sits above the seeded one.
        assertTrue(AppHost.waitFor(() -> rowTexts(list2).contains("Bird guide, 消耗100金币, 等待邮寄, Calendar"), 5000));
        AppHost.dropStarted();
        list2.performItemClick(rows(list2).get(1), 1, 1);
        // No tracking screen opens for an exchange that has not shipped.
        assertNull(nextStartedName());
    }

    @Test
    public void k4_pagingAndSomeoneElsesShipment() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        MyExchangeListBusiness mine = new MyExchangeListBusiness();
        // u1001 has one exchange; a page starting at 20 is past the end and comes back empty, not
        // as an error.
        assertEquals(1, mine.fetchList(0, 20).items.size());
        assertTrue(mine.fetchList(20, 20).items.isEmpty()); // past the end: an empty page

        AppHost.signIn("13800000002", "birds456");
        // The same business object now speaks for u1002, who has no exchanges.
        assertTrue(mine.fetchList(0, 20).items.isEmpty());
        Intent intent = new Intent(AppHost.app(), MyExchangeCargoInfoActivity.class);
        intent.putExtra("user_exchange_item_id", 501L);
        Activity cargo = AppHost.start(intent);
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_exchange_item_cargo_info"), 5000));
        AppHost.waitFor(() -> false, 300);
        // u1002 asks for u1001's exchange 501: the request is made, but no tracking step is shown.
        assertFalse(AppHost.texts(cargo).contains("Picked up"));
    }

    @Test
    public void k5_rankOrdersByCoinsAndShowsSelfBelowWhenOutside() throws Exception {
        Activity a = fromProfile("13800000001", "birds123", R.id.jU);
        assertEquals("com.dratevik.wildbirds.modules.user.rank.RankActivity", a.getClass().getName());
        ListView list = (ListView) a.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Heron"), 5000));
        // Rows are read in order, so this proves Official's row is followed by Kestrel's.
        assertTrue(rowTexts(list), rowTexts(list).contains("Official, 关注0, 粉丝1, 9000金币, Kestrel"));
        // Ordered by coins, highest first: u1002's 480 before u1001's 120.
        assertTrue(rowTexts(list).indexOf("480金币") < rowTexts(list).indexOf("120金币"));
        // R.id.kI stays hidden while the signed-in user, Heron, is in the list.
        assertEquals(View.GONE, a.findViewById(R.id.kI).getVisibility());
        AppHost.dropStarted();
        list.performItemClick(rows(list).get(1), 1, 1);
        Intent page = AppHost.nextStarted(2000);
        assertEquals("u1002", page.getStringExtra("user_name"));

        // two richer users push Heron out of the top four: Heron shows below the list
        for (String[] u : new String[][] {{"u2001", "Swift", "700"}, {"u2002", "Robin", "600"}}) {
            // deepCopy keeps the new users from sharing one JSON object with u1002; name,
            // nickname, mobile and coins are then made their own.
            JsonObject o = user("u1002").deepCopy();
            o.addProperty("userName", u[0]);
            o.addProperty("nickName", u[1]);
            o.addProperty("mobile", "1390000" + u[0]);
            o.addProperty("coin", Long.parseLong(u[2]));
            host.server.state.users.add(o);
        }
        Activity again = AppHost.start(new Intent(a, a.getClass()));
        ListView list2 = (ListView) again.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> again.findViewById(R.id.kI).getVisibility() == View.VISIBLE, 5000));
        // None of the first four rows is Heron once the two new users rank above it.
        for (View row : rows(list2).subList(0, 4)) {
            assertFalse(AppHost.texts(row).contains("Heron"));
        }
        assertTrue(AppHost.texts(again.findViewById(R.id.kI)).containsAll(java.util.Arrays.asList("Heron", "120金币")));
    }

    @Test
    public void k6_upgradeNeedsExperienceAndTasksThenShowsItsDialog() throws Exception {
        // Experience is set to the threshold first, so only the open task holds the upgrade back.
        user("u1001").addProperty("experience", 500); // earned before
        Activity a = fromProfile("13800000001", "birds123", R.id.jY);
        assertEquals("com.dratevik.wildbirds.modules.user.upgrade.UserUpgradeActivity", a.getClass().getName());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(a).contains("未完成"), 5000));
        assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).containsAll(java.util.Arrays.asList(
                "Flyer badge", "Photo wall", "Check in on consecutive days(2/3)", "金币+5，经验+10")));
        assertEquals(View.GONE, a.findViewById(R.id.qo).getVisibility()); // a task is open
        // 500 of the 500 needed, so only the task keeps R.id.qo hidden.
        assertTrue(AppHost.texts(a).contains("经验值  500 / 500"));

        // the open task leads to the check-in; checking in finishes it
        View task = find(a.getWindow().getDecorView(), "未完成");
        AppHost.dropStarted();
        ((View) task.getParent()).findViewById(R.id.qv).performClick();
        assertEquals(CheckinActivity.class.getName(), nextStartedName());
        // The check-in is made directly, making the consecutive days three.
        assertEquals(0, retOf(new CheckinHelper()));
        Activity again = AppHost.start(new Intent(a, a.getClass()));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(again).contains("已完成"), 5000));
        View upgrade = again.findViewById(R.id.qo);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertEquals("升级到Regular", ((TextView) upgrade).getText().toString());

        AppHost.dropStarted();
        upgrade.performClick();
        // Up to 5000 ms, doubled by waitFor, for the upgrade request and the screen it starts.
        Activity notify = open(5000);
        assertEquals("com.dratevik.wildbirds.modules.user.upgrade.UserUpgradeDialogNotifyActivity", notify.getClass().getName());
        assertTrue(AppHost.texts(notify).contains("恭喜升级！获得50金币，0经验"));
        // From level 2, as k6_upgradeRefusals shows, to 3.
        assertEquals(3, user("u1001").get("levelSequence").getAsInt());
        // 120 seeded + 5 for the check-in + 50 for the upgrade = 175.
        assertEquals(175, coin("u1001"));
        // 500 + 10 from the check-in, now against the next level's 2000.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(again).contains("经验值  510 / 2000"), 5000));
        notify.findViewById(R.id.qm).performClick();
        assertTrue(notify.isFinishing());
    }

    @Test
    public void k6_upgradeRefusals() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // 260 experience of the 500 needed gives -1228.
        assertEquals(-1228, retOf(new UserUpgradeHelper())); // 260 of 500
        user("u1001").addProperty("experience", 500);
        // With experience met, 2 of the 3 consecutive days gives -1226.
        assertEquals(-1226, retOf(new UserUpgradeHelper())); // 2 of 3 days
        AppHost.signIn("13800000003", "birds789");
        assertEquals(-1227, retOf(new UserUpgradeHelper())); // top level
        // No refusal changed a level.
        assertEquals(5, user("u1003").get("levelSequence").getAsInt());
        assertEquals(2, user("u1001").get("levelSequence").getAsInt());
        // at the top level the screen shows the level and no upgrade button
        Activity top = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.user.upgrade.UserUpgradeActivity.class));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(top).contains("Master"), 5000));
        assertEquals(View.GONE, top.findViewById(R.id.qo).getVisibility());
    }

    private static UserInfoManager users() {
        // The app's service for the signed-in user's login info, looked up by name.
        return (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    }

    /** Types code into MainActivity's invite-code dialog and presses exchange. */
    private static void enterInviteCode(String code) {
        // Uses the latest dialog, so the invite-code dialog must be the last one the app showed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.bQ)).setText(code);
        d.findViewById(R.id.bT).performClick();
        // Runs the work the click posted before the caller checks toasts.
        AppHost.idle();
    }

    @Test
    public void k7_inviteCodeFetchedAfterSignInAndExchangedFromMain() throws Exception {
        // 0 here stands for no code; signing in should then fetch one.
        user("u1001").addProperty("inviteCode", 0); // never had one
        Activity login = AppHost.start(new Intent(AppHost.app(), LoginVideoActivity.class));
        ((TextView) login.findViewById(R.id.in)).setText("13800000001");
        ((TextView) login.findViewById(R.id.io)).setText("birds123");
        login.findViewById(R.id.im).performClick();
        assertTrue(AppHost.waitFor(() -> users().getLoginInfo().inviteCode > 0, 5000));
        // The server hands out 100004 and keeps it on the user too.
        assertEquals(100004, users().getLoginInfo().inviteCode);
        assertEquals(100004, user("u1001").get("inviteCode").getAsLong());

        // after sign-up the main screen asks for a friend's code
        Intent intent = new Intent(AppHost.app(), MainActivity.class);
        // This extra makes the main screen open the invite-code dialog.
        intent.putExtra(MainActivity.KEY_NEED_EXCHANGE_INVITE_CODE, true);
        MainActivity main = (MainActivity) AppHost.start(intent);
        enterInviteCode("100002");
        assertTrue(toastShows("兑换成功，奖励金币30，经验值10"));
        // 120 + 30, as the toast says; the friend u1002 goes from 480 to 500, the invite task's
        // 20.
        assertEquals(150, coin("u1001"));
        assertEquals(500, coin("u1002")); // the friend's invite task pays
        // The dialog closes after a successful exchange.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void k7_wrongOwnAndSecondInviteCodesShowTheirErrors() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Intent intent = new Intent(AppHost.app(), MainActivity.class);
        intent.putExtra(MainActivity.KEY_NEED_EXCHANGE_INVITE_CODE, true);
        MainActivity main = (MainActivity) AppHost.start(intent);
        enterInviteCode("abc");
        assertTrue(toastShows("邀请码无效"));
        // After a rejected code the dialog stays open for another try.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // stays open for a correction
        enterInviteCode("424242");
        assertTrue(toastShows("无效的邀请码"));
        assertTrue(main.requestExchangeInviteCode("100001"));
        // 100001 is u1001's own code.
        assertTrue(toastShows("不能兑换您自己的邀请码"));
        assertTrue(main.requestExchangeInviteCode("100003"));
        assertTrue(toastShows("兑换成功"));
        assertTrue(main.requestExchangeInviteCode("100002"));
        assertTrue(toastShows("您已经兑换过邀请码了"));
        // Only the one successful code paid: 120 + 30.
        assertEquals(150, coin("u1001"));
    }

    @Test
    public void k7_inviteFriendsSharesTheCodeLink() throws Exception {
        Activity a = tasks();
        ListView list = (ListView) a.findViewById(R.id.hW);
        assertTrue(AppHost.waitFor(() -> rowTexts(list).contains("Invite friends"), 5000));
        // Row 3 is the invite-friends task; it opens the share choice rather than a screen.
        list.performItemClick(rows(list).get(3), 3, 3);
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        AppHost.dropStarted();
        share.getListView().performItemClick(null, 0, 0); // WeChat friends
        Intent wx = AppHost.nextStarted(2000);
        // Choosing WeChat friends hands the share to WXEntryActivity.
        assertEquals("com.dratevik.wildbirds.wxapi.WXEntryActivity", wx.getComponent().getClassName());
    }

    private static void collectCells(View v, List<CheckinCalendarGridItemView> out) {
        // A cell is taken whole: its children are not searched, so cells nested in cells are not
        // counted twice.
        if (v instanceof CheckinCalendarGridItemView) {
            out.add((CheckinCalendarGridItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectCells(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
