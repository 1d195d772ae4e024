/*
 * Drives the shop screens through Robolectric, one test for each case of jobs G1-G6, from goods
 * lists and the flash sale through the detail, the order confirmation and payment to the list of
 * orders. Most tests sign in through signIn, which waits for the address cache. They then reach
 * screens by deep link through LauncherActivity (openLink) or through the screens' static gotoPage
 * and gotoPay helpers called from a bare caller activity. Some tests change the server's JSON
 * state under a lock on host.server.state to build their case, and order and orderCount read
 * secondOrders under the same lock to check what payment created. Toasts are read through
 * ShadowToast, which tests reset before each toast they wait on.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.modules.buy.cargo.CargoOrderInfoActivity;
import com.dratevik.wildbirds.modules.buy.order.LeaveWordActivity;
import com.dratevik.wildbirds.modules.buy.order.OrderDetailActivity;
import com.dratevik.wildbirds.modules.buy.order.OrderListActivity;
import com.dratevik.wildbirds.modules.buy.order.SecondOrderActivity;
import com.dratevik.wildbirds.modules.buy.pay.PayActivity;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.detail.goods.GoodsDetailActivity;
import com.dratevik.wildbirds.modules.user.info.address.DeliveryAddressListActivity;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.stubserver.HomeApis;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.dratevik.wildbirds.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs G1-G6: goods by category, flash sale, flash goods detail, confirm an order, pay, my orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTest {

    /**
     * Created for each test; its server records API call names in calls and holds the JSON state
     * that the tests change and read.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens a deep link the way the system hands it to the app: a VIEW intent to the launcher. */
    private static Activity openLink(String link) throws Exception {
        // Starts the launcher with the link, then starts whatever it starts next (waited on for up
        // to 2000) and returns that, so callers get the target screen rather than the launcher.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(AppHost.app(), LauncherActivity.class);
        AppHost.start(view);
        return AppHost.start(AppHost.nextStarted(2000));
    }

    /**
     * Signs in and opens the main screen, whose start runs the login follow-ups (auto sign-in, the address cache);
     * waits for the addresses.
     */
    private static MainActivity signIn(String mobile, String password) throws Exception {
        // The manager comes from ServiceProxyFactory, not from the new host; clearing its list
        // first means the wait below ends only on a list loaded after this sign-in, not on one
        // left from earlier.
        DeliveryAddressManager addresses = (DeliveryAddressManager) ServiceProxyFactory.getBaseProxy()
                .getService("delivery_address_manager");
        addresses.setAddressList(null); // as in a new process: nothing cached yet
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // The list must turn non-null even for a user without addresses, since
        // g4_payWithoutAnAddressAsksForOne goes through this same assertion.
        assertTrue(AppHost.waitFor(() -> addresses.getAddressList() != null, 15000));
        // Drops the intents started while the main screen loaded, so tests see only the starts of
        // their own clicks.
        AppHost.dropStarted();
        return main;
    }

    /** A screen of the app to start others from. */
    private static Activity caller() {
        // A plain Activity built and set up by Robolectric, used only as the context that the
        // screens' gotoPage and gotoPay helpers start from.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }


    private static Activity goodsDetail(long typeId) throws Exception {
        GoodsDetailActivity.gotoPage(caller(), typeId);
        Activity detail = AppHost.start(AppHost.nextStarted(2000));
        View loading = detail.findViewById(R.id.cf);
        // The wait also ends when cf still shows but holds more than one text, which is how the
        // unknown-id case in g3 ends with cf visible. The result is not checked, so callers assert
        // the state they expect.
        AppHost.waitFor(() -> loading.getVisibility() == View.GONE || AppHost.texts(loading).size() > 1, 5000);
        return detail;
    }

    private static String toast() {
        // Throws NullPointerException when no toast has been shown, so callers first wait for
        // getLatestToast to be non-null.
        return AppHost.texts(ShadowToast.getLatestToast().getView()).toString();
    }

    private JsonObject order(String uuid) {
        // Returns the order object held in the state list itself, or null when no order has the
        // uuid, which g6 uses to confirm a deletion.
        synchronized (host.server.state) {
            for (JsonElement e : host.server.state.list("secondOrders")) {
                if (uuid.equals(e.getAsJsonObject().get("secondOrderUuid").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private int orderCount() {
        synchronized (host.server.state) {
            return host.server.state.list("secondOrders").size();
        }
    }

    @Test
    public void g1_goodsOfACategoryInTwoColumns() throws Exception {
        signIn("13800000001", "birds123");
        // categoryId=1 selects the category that lists Field binoculars 8x42 and Cedar bird
        // feeder.
        Activity list = openLink("yeniao://deeplink.app.example/page/goodsList?title=Gear&categoryId=1");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Cedar bird feeder"), 5000));
        List<String> texts = AppHost.texts(list);
        // one row of two: the discount price, then the old price
        assertEquals(java.util.Arrays.asList("Gear", "Field binoculars 8x42", "999.00", "1299.00", "Cedar bird feeder",
                "69.00", "89.00"), texts.subList(1, texts.size()));
        assertEquals(View.GONE, list.findViewById(R.id.cf).getVisibility());

        list.findViewById(R.id.ga).performClick(); // the right cell
        Intent detail = AppHost.nextStarted(2000);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void g1_goodsWithoutAnIdLeaveTheirCellEmpty() throws Exception {
        // an element of the category without a typeId, first in the list, leaves the left cell of its row empty
        synchronized (host.server.state) {
            // deepCopy keeps item 102 itself unchanged; the copy gets typeId 0 and a new name and
            // is added to items.
            JsonObject idless = HomeApis.findItem(host.server.state, 0, 0, 102).deepCopy();
            idless.addProperty("typeId", 0);
            idless.addProperty("name", "Nameless perch");
            idless.addProperty("title", "Nameless perch");
            host.server.state.list("items").add(idless);
            com.google.gson.JsonArray links = host.server.state.list("categoryGoods");
            // The links become typeIds 0, 101 and 102. The last is a copy of the changed second
            // link, so the id-less item and the binoculars share the first row and Cedar bird
            // feeder moves to a second row.
            links.get(0).getAsJsonObject().addProperty("typeId", 0);
            links.get(1).getAsJsonObject().addProperty("typeId", 101);
            JsonObject last = links.get(1).getAsJsonObject().deepCopy();
            last.addProperty("typeId", 102);
            links.add(last);
        }
        signIn("13800000001", "birds123");
        Activity list = openLink("yeniao://deeplink.app.example/page/goodsList?title=Gear&categoryId=1");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Cedar bird feeder"), 5000));
        // The texts are the same as in g1 without the change, so Nameless perch never shows.
        List<String> texts = AppHost.texts(list);
        assertEquals(java.util.Arrays.asList("Gear", "Field binoculars 8x42", "999.00", "1299.00", "Cedar bird feeder",
                "69.00", "89.00"), texts.subList(1, texts.size()));
        ListView rows = (ListView) list.findViewById(R.id.hW);
        // getChildAt skips the header views to reach the first data row; in that row fZ must not
        // be visible while ga is.
        View first = rows.getChildAt(rows.getHeaderViewsCount());
        assertTrue(first.findViewById(R.id.fZ).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ga).getVisibility());
    }

    @Test
    public void g1_emptyCategoryAndMissingCategoryId() throws Exception {
        signIn("13800000001", "birds123");
        Activity empty = openLink("yeniao://deeplink.app.example/page/goodsList?title=Cycling&categoryId=3");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(empty).contains("暂无内容"), 5000));
        // findViewById gives null for fZ, so the empty screen holds no goods row at all.
        assertNull(empty.findViewById(R.id.fZ));

        Activity missing = openLink("yeniao://deeplink.app.example/page/goodsList?title=None");
        // isFinishing is checked at once, with no wait.
        assertTrue(missing.isFinishing());
        // Exactly one list call in the whole test, the one for category 3, so the screen without a
        // categoryId asked the server nothing.
        assertEquals(1, host.server.calls.stream().filter("wb_api_get_item_list_by_categoryid"::equals).count());
    }

    @Test
    public void g2_flashListThenG3_detailWithCarouselStockAndCountdown() throws Exception {
        signIn("13800000001", "birds123");
        Activity list = openLink("yeniao://deeplink.app.example/page/goods?title=Flash");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Cedar nest box"), 5000));
        List<String> texts = AppHost.texts(list);
        // Entries 1 to 8 hold the first flash card: its name, a second line, the price split into
        // symbol, whole part, point and decimals, then the button text.
        assertEquals(java.util.Arrays.asList("Flash", "Field guide to wetland birds", "Pocket edition", "￥", "69", ".", "05",
                "马上抢"), texts.subList(1, 9));
        assertTrue(texts.containsAll(java.util.Arrays.asList("Field guide to wetland birds", "马上抢", "需消耗200金币",
                "06月01日 10:00:00开抢")));

        ListView rows = (ListView) list.findViewById(R.id.hW);
        // getView is called with a null convertView, so the row is built even if it is not laid
        // out on screen; the position adds the header count.
        View soldOut = rows.getAdapter().getView(rows.getHeaderViewsCount() + 4, null, rows); // 605: no stock
        assertEquals("已抢完", ((android.widget.TextView) soldOut.findViewById(R.id.eo)).getText().toString());
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.ex).getVisibility());
        // Child 1, with position and id 1, is the first flash item, and its type_id extra must be
        // 601.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent open = AppHost.nextStarted(2000);
        assertEquals(601L, open.getLongExtra("type_id", -1));
        Activity detail = AppHost.start(open);
        assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.cf).getVisibility() == View.GONE, 5000));
        texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Field guide to wetland birds", "￥128.00",
                "69", "05", "(5.39折)", "还剩5件", "Covers 300 species\nWaterproof cover", "Ships in 3 days",
                "7-day returns", "立即购买")));
        // Compares the positions of the two calls in host.server.calls: the push call must come
        // before the detail call.
        assertTrue(host.server.calls.indexOf("wb_api_push_item_order_detail") < host.server.calls.indexOf("wb_api_get_detail"));
        // two pictures in the carousel, the text rows in the description; the countdown runs
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fK).getVisibility());
        assertEquals(4000, ((android.widget.AdapterView<?>) detail.findViewById(R.id.rK)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.go).getVisibility());
        // The gq text is read, the clock is moved with advance(1000), and the text must then
        // differ, so the countdown has ticked.
        String seconds = ((android.widget.TextView) detail.findViewById(R.id.gq)).getText().toString();
        AppHost.advance(1000);
        assertFalse(seconds.equals(((android.widget.TextView) detail.findViewById(R.id.gq)).getText().toString()));
    }

    @Test
    public void g2_homeFeedFlashCardsShowNotStartedAndSoldOut() throws Exception {
        // the home feed's flash cards of goods not on sale yet and of goods sold out show their state
        synchronized (host.server.state) {
            // Item 701 gets a start time far ahead, so it is not on sale; a deep copy becomes item
            // 702 with its own uuid and stock 0, so it is sold out.
            JsonObject later = HomeApis.findItem(host.server.state, 0, 6, 701);
            JsonObject gone = later.deepCopy();
            later.addProperty("startDate", "2099-06-01 10:00:00");
            gone.addProperty("typeId", 702);
            gone.addProperty("uuid", "i-6-702");
            gone.addProperty("stock", 0);
            host.server.state.list("items").add(gone);
        }
        MainActivity main = signIn("13800000001", "birds123");
        // The first ListView inside rJ on the main screen is read as the home feed.
        ListView feed = AppHost.views(main.findViewById(R.id.rJ), ListView.class).get(0);
        List<String> cards = new java.util.ArrayList<String>();
        assertTrue(AppHost.waitFor(() -> {
            // cards is cleared on each poll so texts from earlier polls don't pile up; views come
            // from getView, so cards below the screen are read too.
            cards.clear();
            // Positions run from the header count up to the count minus the footers: with 1
            // header, 10 entries and 1 footer, positions 1 to 8.
            for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++) {
                cards.addAll(AppHost.texts(feed.getAdapter().getView(i, null, feed)));
            }
            return cards.contains("已抢完");
        }, 15000));
        assertTrue(cards.toString(), cards.contains("06月01日 10:00:00开抢"));
        // Finishes the main screen that signIn left running.
        main.finish();
    }

    @Test
    public void g3_buyButtonFollowsCoinsLevelStartAndStock() throws Exception {
        signIn("13800000001", "birds123"); // level 2, 120 coins
        // Each case is a typeId, the text the buy button must show and a second text the detail
        // must show; after the fz click, nothing may start.
        String[][] cases = {
            {"602", "无法购买", "您的金币不够200"},
            {"603", "无法购买", "需要达到Veteran级别"},
            {"604", "未开始", "还剩10件"},
            {"605", "已抢完", "已抢完"},
        };
        for (String[] c : cases) {
            Activity detail = goodsDetail(Long.parseLong(c[0]));
            List<String> texts = AppHost.texts(detail);
            assertTrue(c[0] + " " + texts, texts.contains(c[1]) && texts.contains(c[2]));
            detail.findViewById(R.id.fz).performClick();
            // Reads the app's next started activity at once, with no wait, so a start caused by
            // the click would already be recorded.
            assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
            detail.finish();
        }
        // an id the server doesn't know: the error view
        Activity unknown = goodsDetail(999);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.cf).getVisibility());
        // The stock text of item 601 must be missing, so the screen shows no goods content for an
        // unknown id.
        assertFalse(AppHost.texts(unknown).contains("还剩5件"));
    }

    @Test
    public void g4_confirmOrderWithDefaultAddressAndNote() throws Exception {
        signIn("13800000001", "birds123");
        Activity detail = goodsDetail(601);
        // 601 is the item this user can buy with the coins and level shown in g3.
        detail.findViewById(R.id.fz).performClick();
        Activity order = AppHost.start(AppHost.nextStarted(2000));
        assertEquals(SecondOrderActivity.class, order.getClass());
        List<String> texts = AppHost.texts(order);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("确认订单", "收件人：Heron Li",
                "13800000001", "Field guide to wetland birds", "￥69.05")));
        // Only the start and end of the address text are matched.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("收货地址：") && t.endsWith("1 Lake Road")));
        assertEquals(View.GONE, order.findViewById(R.id.nu).getVisibility());

        order.findViewById(R.id.nq).performClick();
        assertEquals(DeliveryAddressListActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());

        order.findViewById(R.id.nz).performClick();
        // The note screen is opened for a result, so its intent is read with
        // getNextStartedActivityForResult instead of nextStarted.
        Intent leave = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity note = AppHost.start(leave);
        assertEquals(LeaveWordActivity.class, note.getClass());
        ((EditText) note.findViewById(R.id.hO)).setText("Ring twice");
        note.findViewById(R.id.gu).performClick();
        assertTrue(note.isFinishing());
        // Robolectric does not deliver the result between these activities on its own, so
        // receiveResult hands the note screen's code and data to the order screen.
        shadowOf(order).receiveResult(leave, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("Ring twice", ((android.widget.TextView) order.findViewById(R.id.nA)).getText().toString());

        order.findViewById(R.id.nB).performClick();
        Intent pay = AppHost.nextStarted(1000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The extras must carry item 601, the price text, the note and address id 1, this user's
        // default address.
        assertEquals(601L, pay.getLongExtra("item_id", -1));
        assertEquals("69.05元", pay.getStringExtra("price"));
        assertEquals("Ring twice", pay.getStringExtra("remark"));
        assertEquals(1L, pay.getLongExtra("delivery_address_id", -1));
        // Confirming also finishes the order screen.
        assertTrue(order.isFinishing());
    }

    @Test
    public void g4_payWithoutAnAddressAsksForOne() throws Exception {
        signIn("13800000003", "birds789"); // no address
        Activity detail = goodsDetail(601);
        detail.findViewById(R.id.fz).performClick();
        Activity order = AppHost.start(AppHost.nextStarted(2000));
        // For a user without an address, nt shows and no is gone; the nB click must then show the
        // toast and start nothing.
        assertEquals(View.VISIBLE, order.findViewById(R.id.nt).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.no).getVisibility());
        order.findViewById(R.id.nB).performClick();
        assertTrue(toast().contains("请填写收件信息"));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(order.isFinishing());
    }

    /** PayActivity as SecondOrderActivity opens it. */
    private static Activity payScreen(long itemId, long addressId) throws Exception {
        // Every pay screen from this helper gets the same price text and note; only the item and
        // the address id change.
        PayActivity.gotoPay(caller(), itemId, "69.05元", "Ring twice", addressId);
        return AppHost.start(AppHost.nextStarted(1000));
    }

    @Test
    public void g5_wechatPayAnswersCancelledAndTheOrderStaysUnpaid() throws Exception {
        signIn("13800000001", "birds123");
        // The count taken before the payment lets the test check that exactly one order was added.
        int before = orderCount();
        Activity pay = payScreen(601, 1);
        assertTrue(AppHost.texts(pay).contains("需支付：69.05元"));
        pay.findViewById(R.id.jI).performClick();
        Intent toWeChat = AppHost.nextStarted(5000);
        assertEquals(WXPayEntryActivity.class.getName(), toWeChat.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        AppHost.start(toWeChat); // sends the PayReq to the WeChat stand-in
        // The activity started after the entry screen carries the answer; it is kept so that a
        // second answer can be handed to it later.
        Activity answer = AppHost.start(AppHost.nextStarted(1000)); // WeChat answers: cancelled
        Intent detail = AppHost.nextStarted(1000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // trade_order is the new order's uuid, used to read the order from the server state.
        String uuid = detail.getStringExtra("trade_order");
        assertEquals(before + 1, orderCount());
        // Status 0 and payType 1 with no query call: the cancelled answer leaves the order unpaid
        // and asks the server nothing.
        assertEquals(0, order(uuid).get("status").getAsInt());
        assertEquals(1, order(uuid).get("payType").getAsInt());
        assertFalse(host.server.calls.contains("wb_api_wx_query_second_order"));

        Activity shown = AppHost.start(detail);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(shown).contains("去支付"), 5000));
        assertTrue(AppHost.texts(shown).containsAll(java.util.Arrays.asList(uuid, "Ring twice", "￥69.05",
                "Field guide to wetland birds", "收件人：Heron Li")));

        // a paid answer, made by test code only: the app asks the server, which still holds the order unpaid
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // extData carries the order's uuid after a fixed prefix; onResp is called directly on the
        // kept answer activity.
        paid.extData = "android_yeniao_1.0_" + uuid;
        ((WXPayEntryActivity) answer).onResp(paid);
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_wx_query_second_order"), 5000));
        // The app opens the order detail again for the same uuid, and the status stays 0 because
        // nothing changed it on the server.
        assertEquals(uuid, AppHost.nextStarted(1000).getStringExtra("trade_order"));
        assertEquals(0, order(uuid).get("status").getAsInt());
    }

    @Test
    public void g5_wechatPayAnswerToTheOpenPayScreenOpensTheOrder() throws Exception {
        // WeChat's answer delivered to a pay screen still open (singleTop) is read from the new intent
        signIn("13800000001", "birds123");
        payScreen(601, 1).findViewById(R.id.jI).performClick();
        AppHost.start(AppHost.nextStarted(5000)); // sends the PayReq to the WeChat stand-in
        Intent answer = AppHost.nextStarted(1000);
        // A second entry activity is built and set up, then handed the answer through newIntent,
        // the way a singleTop activity receives it.
        org.robolectric.Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(AppHost.app(), WXPayEntryActivity.class)).setup().newIntent(answer);
        Intent detail = AppHost.nextStarted(1000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, order(detail.getStringExtra("trade_order")).get("payType").getAsInt());
    }

    @Test
    public void g5_alipayAnswersCancelledAndTheOrderStaysUnpaid() throws Exception {
        signIn("13800000001", "birds123");
        Activity pay = payScreen(601, 1);
        pay.findViewById(R.id.jG).performClick();
        Intent detail = AppHost.nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject order = order(detail.getStringExtra("trade_order"));
        assertEquals(0, order.get("status").getAsInt());
        // payType 2 on this path, against 1 for the WeChat tests.
        assertEquals(2, order.get("payType").getAsInt());
        assertFalse(host.server.calls.contains("wb_api_alipay_query_second_order"));
    }

    @Test
    public void g5_serverRefusalsShowTheirToastsAndMakeNoOrder() throws Exception {
        signIn("13800000001", "birds123"); // level 2, 120 coins
        int before = orderCount();
        // Each case is an item, an address id and the expected toast text, or null when the order
        // must succeed; only the last case creates an order, so the count grows by one.
        Object[][] cases = {
            {605L, 1L, "商品已经抢光了"},
            {602L, 1L, "购买商品所需的金币不足"},
            {603L, 1L, "购买商品所需的级别不够"},
            {604L, 1L, "商品不存在或者已经下架"},
            {601L, 2L, "您还没有填写收件信息"}, // not an address of the user
            {601L, 1L, null},
        };
        for (Object[] c : cases) {
            // Resetting first makes the wait below end on this case's toast rather than on the
            // previous case's toast.
            ShadowToast.reset();
            Activity pay = payScreen((Long) c[0], (Long) c[1]);
            pay.findViewById(R.id.jG).performClick();
            if (c[2] == null) {
                assertEquals(OrderDetailActivity.class.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
            } else {
                assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
                assertTrue(c[0] + " " + toast(), toast().contains((String) c[2]));
                // A refused order leaves the pay screen open.
                assertFalse(pay.isFinishing());
            }
            pay.finish();
        }
        assertEquals(before + 1, orderCount());

        // once an order of the goods is paid (by test code), the goods can't be bought again
        synchronized (host.server.state) {
            // get(before) is the order the successful case added; setting its status to 1 makes it
            // paid, so a new order of 601 must be refused.
            JsonObject made = host.server.state.list("secondOrders").get(before).getAsJsonObject();
            made.addProperty("status", 1);
        }
        ShadowToast.reset();
        payScreen(601, 1).findViewById(R.id.jI).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertTrue(toast(), toast().contains("您已购买过该商品了"));
    }

    private Activity orderList(MainActivity main) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Runs the switch to tab index 4; then the ka view inside the fragment's view, found
        // through R.id.fd, must start OrderListActivity.
        AppHost.idle();
        AppHost.dropStarted();
        main.getSupportFragmentManager().findFragmentById(R.id.fd).getView().findViewById(R.id.ka).performClick();
        Intent open = AppHost.nextStarted(2000);
        assertEquals(OrderListActivity.class.getName(), open.getComponent().getClassName());
        return AppHost.start(open);
    }

    @Test
    public void g6_myOrdersDetailCargoAndDelete() throws Exception {
        Activity list = orderList(signIn("13800000001", "birds123"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Garden bird feeder"), 5000));
        List<String> texts = AppHost.texts(list);
        // After the first text, the list holds each order's name and state: the closed Garden bird
        // feeder, then Wooden bird call, paid at 19.00.
        assertEquals(java.util.Arrays.asList("我的订单", "Garden bird feeder", "已关闭", "Wooden bird call", "已支付19.00元"),
                texts.subList(1, texts.size()));

        ListView rows = (ListView) list.findViewById(R.id.hW);
        // Child 2, with position and id 2, is the paid Wooden bird call row.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Activity detail = AppHost.start(AppHost.nextStarted(2000));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains("已支付"), 5000));
        assertTrue(AppHost.texts(detail).containsAll(java.util.Arrays.asList("SO20160301000001", "2016-03-01 09:02:10",
                "Please pack well", "￥19.00", "Swift Express", "SE100200300")));
        detail.findViewById(R.id.jy).performClick(); // paid: nothing to pay
        // The jk click starts the tracking screen of this paid order.
        detail.findViewById(R.id.jk).performClick();
        Activity cargo = AppHost.start(AppHost.nextStarted(1000));
        assertEquals(CargoOrderInfoActivity.class, cargo.getClass());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(cargo).contains("Picked up at the warehouse"), 5000));
        texts = AppHost.texts(cargo);
        // Tracking entries come newest first, each followed by its time.
        assertEquals(java.util.Arrays.asList("物流跟踪", "Delivered, signed by Heron", "2016-03-03 15:20:00",
                "Arrived at Wetland Town station", "2016-03-02 08:10:00", "Picked up at the warehouse",
                "2016-03-01 18:00:00"), texts.subList(1, texts.size()));

        // long-press the closed order, delete it
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        // The long press opens a dialog whose dp list holds the choices; idle lays the list out
        // before choice 0 is clicked.
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) menu.findViewById(R.id.dp);
        AppHost.idle();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_del_second_order"), 5000));
        // The deleted SO20160302000002 is gone from the server state, so order returns null.
        assertNull(order("SO20160302000002"));
        // Lets the list refresh before its texts are checked.
        AppHost.idle();
        assertFalse(AppHost.texts(list).contains("Garden bird feeder"));
        assertTrue(AppHost.texts(list).contains("Wooden bird call"));
    }

    @Test
    public void g6_unpaidOrderWithoutANotePaysAgainWithoutOne() throws Exception {
        // an unpaid order made without a note shows "无"; paying it again from its detail sends no note
        signIn("13800000001", "birds123");
        // An empty remark is passed, and the order must store it as an empty string.
        PayActivity.gotoPay(caller(), 601, "69.05元", "", 1);
        AppHost.start(AppHost.nextStarted(1000)).findViewById(R.id.jG).performClick();
        Activity detail = AppHost.start(AppHost.nextStarted(5000));
        assertEquals("", order(detail.getIntent().getStringExtra("trade_order")).get("remark").getAsString());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains("去支付"), 5000));
        // With the empty note, jw must show 无.
        assertEquals("无", ((android.widget.TextView) detail.findViewById(R.id.jw)).getText().toString());
        detail.findViewById(R.id.jy).performClick();
        Intent again = AppHost.nextStarted(1000);
        assertEquals(PayActivity.class.getName(), again.getComponent().getClassName());
        // Paying again from the detail sends no remark extra at all, so getStringExtra gives null
        // rather than an empty string.
        assertNull(again.getStringExtra("remark"));
    }

    @Test
    public void g6_unpaidOrdersPayAgainExpiredOnesDoNot() throws Exception {
        signIn("13800000001", "birds123");
        // an unpaid order made by the app: its detail pays again on the same order
        Activity pay = payScreen(601, 1);
        pay.findViewById(R.id.jG).performClick();
        Activity detail = AppHost.start(AppHost.nextStarted(5000));
        String uuid = detail.getIntent().getStringExtra("trade_order");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains("去支付"), 5000));
        // Counted after the first order exists, so paying again must not add another order.
        int before = orderCount();
        detail.findViewById(R.id.jy).performClick();
        Intent again = AppHost.nextStarted(1000);
        assertEquals(uuid, again.getStringExtra("trade_order"));
        // pay_type 2 matches the payType that a jG payment stores in the g5 tests.
        assertEquals(2, again.getIntExtra("pay_type", -1));
        AppHost.start(again).findViewById(R.id.jG).performClick();
        assertEquals(uuid, AppHost.nextStarted(5000).getStringExtra("trade_order"));
        assertEquals(before, orderCount());

        // a closed order can't be paid again; another user's order can't be seen
        ShadowToast.reset();
        // This gotoPay form also takes an order uuid and a pay type; SO20160302000002 is the
        // closed order of g6, so paying it is refused.
        PayActivity.gotoPay(caller(), 602, "￥99.00", "", "SO20160302000002", 2);
        AppHost.start(AppHost.nextStarted(1000)).findViewById(R.id.jG).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertTrue(toast(), toast().contains("该订单已经成功支付或者已经关闭"));
        OrderDetailActivity.gotoPage(caller(), "SO20160303000003");
        Activity foreign = AppHost.start(AppHost.nextStarted(1000));
        // Two detail calls in this test means the other user's order was asked for as well; cf
        // then stays visible in place of its content.
        assertTrue(AppHost.waitFor(() -> host.server.calls.stream().filter("wb_api_get_second_order_detail"::equals).count() == 2, 5000));
        AppHost.idle();
        assertEquals(View.VISIBLE, foreign.findViewById(R.id.cf).getVisibility());

        // the owner sees it timed out: no pay button, and the server refuses to pay it
        Activity list = orderList(signIn("13800000002", "birds456"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("已超时"), 5000));
        OrderDetailActivity.gotoPage(caller(), "SO20160303000003");
        Activity expired = AppHost.start(AppHost.nextStarted(1000));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(expired).contains("已超时"), 5000));
        // On the timed-out order the jy click starts nothing.
        expired.findViewById(R.id.jy).performClick();
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        ShadowToast.reset();
        // Even asked directly with the order's uuid, the server refuses payment, and the toast
        // says so.
        PayActivity.gotoPay(caller(), 601, "￥69.05", "", "SO20160303000003", 1);
        AppHost.start(AppHost.nextStarted(1000)).findViewById(R.id.jI).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertTrue(toast(), toast().contains("该订单已经失效"));
    }
}
