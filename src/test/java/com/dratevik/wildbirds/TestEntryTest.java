/*
 * Robolectric tests for the test-entry screen. The screen scans the app's classes for cases, and
 * the tests press its case buttons by their text. ShadowDexFile replaces DexFile.entries with the
 * class names found next to WBTestEntryActivity's compiled class, so the screen's scan sees the
 * real classes without a dex. Each test builds its own AppHost, whose server it queries under a
 * lock, and stops it afterwards. The cases are then checked through the activities they start, the
 * server's logged calls and state, the answers of API helpers, the stored settings and the process
 * kill the settings ask for.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.R;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.GetOrderCargoInfoHelper;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgGetOrderCargoInfoReq;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgOrderCargoInfoDO;
import com.dratevik.wildbirds.modules.common.api.buy.coupons.GetUserCashCouponsHelper;
import com.dratevik.wildbirds.modules.common.api.buy.coupons.WbMsgCashCouponsDO;
import com.dratevik.wildbirds.modules.common.api.goods.topic.GetGoodsTopicListHelper;
import com.dratevik.wildbirds.modules.common.api.goods.topic.WbMsgGoodsTopicItemDO;
import com.dratevik.wildbirds.modules.goods.GoodsListActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.modules.video.live.LiveActivity;
import com.dratevik.wildbirds.modules.video.live.LivePlayerActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.testentry.WBTestEntryActivity;
import com.dratevik.wildbirds.testentry.testcase.categorytab.CategoryTabDemoActivity;
import com.dratevik.wildbirds.testentry.testcase.sticker.StickerDemoActivity;
import com.dratevik.wildbirds.ui.view.imagetags.TagsView;
import com.dratevik.wildbirds.ui.view.sticker.util.EffectUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexFile;

/** Job T1: the test-entry screen over the real scan of the app's classes, its API, settings and screen cases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestEntryTest.ShadowDexFile.class)
public class TestEntryTest {

    /**
     * The host's part: there is no dex here (getPackageCodePath is the resource table), so the entries of the
     * app's dex are the names of its compiled classes, read from the folder or jar that holds them.
     */
    @Implements(DexFile.class)
    public static class ShadowDexFile {
        /**
         * Works the same whether the classes come from a jar or from a folder. The location of
         * WBTestEntryActivity's class file tells which of the two it is and where its root is.
         */
        @Implementation
        protected Enumeration<String> entries() throws Exception {
            // The class's resource path, for example
            // com/dratevik/wildbirds/testentry/WBTestEntryActivity.class.
            String self = WBTestEntryActivity.class.getName().replace('.', '/') + ".class";
            String url = WBTestEntryActivity.class.getClassLoader().getResource(self).toString();
            List<String> names = new ArrayList<String>();
            if (url.startsWith("jar:")) {
                // For "jar:file:/x/app.jar!/com/...", substring(4, indexOf("!/")) leaves
                // "file:/x/app.jar", which goes through a URI to a File so that escaped characters
                // are decoded.
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(new File(new URL(url.substring(4, url.indexOf("!/"))).toURI()))) {
                    for (java.util.jar.JarEntry e : Collections.list(jar.entries())) {
                        add(names, e.getName());
                    }
                }
            } else {
                // Cutting the class's relative path off the end of
                // "file:/build/classes/com/.../WBTestEntryActivity.class" leaves the folder's own
                // URL, "file:/build/classes/".
                java.nio.file.Path root = new File(new URL(url.substring(0, url.length() - self.length())).toURI()).toPath();
                try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(root)) {
                    // walk also gives the root itself, which relativizes to "". That path and
                    // every non-class file are dropped by add.
                    s.forEach(p -> add(names, root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
            // Names are given in walk or jar order, and the test relies on no order here.
            return Collections.enumeration(names);
        }

        /**
         * Strips the 6-character ".class" suffix and turns slashes into dots, so "a/b/C$D.class"
         * becomes "a.b.C$D"; nested classes are included.
         */
        private static void add(List<String> names, String path) {
            if (path.endsWith(".class")) {
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // One host per test, stopped in tearDown, so server state and logged calls never pass from
        // one test to the next.
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Activity entry() throws Exception {
        return AppHost.start(new Intent(AppHost.app(), WBTestEntryActivity.class));
    }

    /** Group title to the texts of its case views, in the order the screen shows them. */
    private static Map<String, List<List<String>>> groups(Activity entry) {
        // A LinkedHashMap keeps the screen's order. A second group with the same title would
        // overwrite the first, so the key-set check below also shows titles are not repeated.
        Map<String, List<List<String>>> out = new LinkedHashMap<String, List<List<String>>>();
        ViewGroup container = (ViewGroup) entry.findViewById(R.id.entryContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) container.getChildAt(i).findViewById(R.id.groupContainer);
            List<List<String>> cases = new ArrayList<List<String>>();
            // Starts at 1, so the group's child at index 0 is never read as a case.
            for (int j = 1; j < group.getChildCount(); j++) {
                cases.add(AppHost.texts(group.getChildAt(j)));
            }
            out.put(((TextView) group.findViewById(R.id.groupTitle)).getText().toString(), cases);
        }
        return out;
    }

    /** Presses the case button that shows name. */
    private static void press(Activity entry, String name) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains name, ignoring case, so the loop
        // below keeps only a caseButton whose text is exactly name. The double cast only satisfies
        // the method's ArrayList<View> parameter.
        entry.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.caseButton && name.equals(((TextView) v).getText().toString())) {
                v.performClick();
                // Runs the main looper so that the click's work is done before the caller checks
                // anything.
                AppHost.idle();
                return;
            }
        }
        // A missing case fails the test right away instead of passing with nothing pressed.
        throw new AssertionError("no case " + name);
    }

    private static Intent next() throws InterruptedException {
        // Fails with a null check if the case started nothing within 3000 ms.
        Intent next = AppHost.nextStarted(3000);
        assertNotNull(next);
        return next;
    }


    private static UserInfoManager users() {
        return (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    }

    private int checkins(String userName) {
        // Held on the server state because its list is also written by the server's threads while
        // a request is being handled.
        synchronized (host.server.state) {
            int n = 0;
            for (JsonElement e : host.server.state.list("checkins")) {
                // Counts one for each check-in entry whose userName equals the given name.
                n += userName.equals(e.getAsJsonObject().get("userName").getAsString()) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void screenListsTheEnabledCasesOfTheScanByGroup() throws Exception {
        Map<String, List<List<String>>> groups = groups(entry());
        // one group per title: cases of the same title (in any class order) share it
        assertEquals(new HashSet<String>(Arrays.asList("2.0", "2.0 ui", "2.2", "3.0", "3.0.1", "3.1", "3.2", "3.3.0",
                "3.4.0", "api测试", "sms测试", "第一组测试", "category tab", "emoji test", "环境设置")), groups.keySet());
        int cases = 0;
        for (List<List<String>> g : groups.values()) {
            cases += g.size();
        }
        // 77 cases across all groups, which counts the scan's enabled cases with the two cases
        // that have their own views.
        assertEquals(77, cases);
        assertEquals(12, groups.get("3.1").size());
        assertTrue(groups.get("2.2").contains(Collections.singletonList("sticker demo")));
        assertEquals(Collections.singletonList(Collections.singletonList("category tab case")), groups.get("category tab"));
        // cases with their own view: the settings, and SMS with no name (its layout's button)
        assertEquals("当前环境：线上  channel: official", groups.get("环境设置").get(0).get(0));
        assertTrue(groups.get("sms测试").contains(Collections.singletonList("发送")));
    }

    @Test
    public void apiCaseSendsItsRequestAndTheServerAnswers() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity entry = entry();
        // The count before the first press, so the checks below hold whatever the seed already
        // has.
        int before = checkins("u1001");
        press(entry, "checkin test");
        assertTrue(AppHost.waitFor(() -> checkins("u1001") == before + 1, 5000));
        // the second check-in of the day is refused and changes nothing
        press(entry, "checkin test");
        // lastIndexOf greater than indexOf means the check-in call has been logged at least twice,
        // so the second press reached the server.
        assertTrue(AppHost.waitFor(() -> host.server.calls.lastIndexOf("wb_api_checkin") > host.server.calls.indexOf("wb_api_checkin"), 5000));
        // Gives the refused answer time to be handled before showing that the count stayed at one
        // more.
        Thread.sleep(300);
        assertEquals(before + 1, checkins("u1001"));
        // a case whose session the server no longer knows: the app drops its session on that answer
        synchronized (host.server.state) {
            host.server.state.sessions.clear();
        }
        press(entry, "get checkin list test");
        // Accepts either null or empty, since both mean the app has dropped the session.
        assertTrue(AppHost.waitFor(() -> users().getSessionId() == null || users().getSessionId().isEmpty(), 5000));
    }

    @Test
    public void devCaseSwitchesEnvAndApiEncryption() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        String sid = users().getSessionId();
        Activity entry = entry();
        press(entry, "get notify msg count test");
        // The server records for each session whether its requests came encrypted; TRUE here means
        // encryption is on when the test starts.
        assertTrue(AppHost.waitFor(() -> Boolean.TRUE.equals(host.server.state.encryptedSessions.get(sid)), 5000));
        // The toggle is op, looked up from the app's own R rather than the test-entry R imported
        // above.
        ToggleButton toggle = (ToggleButton) entry.findViewById(com.dratevik.wildbirds.R.id.op);
        assertTrue(toggle.isChecked());
        entry.findViewById(com.dratevik.wildbirds.R.id.os).performClick();
        // stored, then the app asks for its process to end so that the setting applies from a new start
        assertEquals(AppConfig.ENV_DEV, AppConfig.getEnv());
        // The dev base URL is the two string resources D and F joined.
        assertEquals(AppConfig.getStringResource(com.dratevik.wildbirds.R.string.D) + AppConfig.getStringResource(com.dratevik.wildbirds.R.string.F),
                AppConfig.getApiBaseUrl());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        entry = entry();
        // A new entry screen reads the stored environment, now shown as pre-release.
        assertTrue(AppHost.texts(entry).contains("当前环境：预发  channel: official"));
        entry.findViewById(com.dratevik.wildbirds.R.id.or).performClick();
        assertEquals(AppConfig.ENV_ONLINE, AppConfig.getEnv());
        // encryption off: the next request of the session goes in plain text
        entry = entry();
        ((ToggleButton) entry.findViewById(com.dratevik.wildbirds.R.id.op)).performClick();
        // The setting is stored before the app asks for its process to end, so it holds on the
        // next start.
        assertFalse(AppConfig.isApiEncrypt());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        entry = entry();
        assertFalse(((ToggleButton) entry.findViewById(com.dratevik.wildbirds.R.id.op)).isChecked());
        press(entry, "get notify msg count test");
        // The same session is now recorded as FALSE, which shows the request went without
        // encryption.
        assertTrue(AppHost.waitFor(() -> Boolean.FALSE.equals(host.server.state.encryptedSessions.get(sid)), 5000));
    }

    @Test
    public void casesStartTheirScreens() throws Exception {
        Activity entry = entry();
        AppHost.dropStarted();
        press(entry, "category tab case");
        Activity tabs = AppHost.start(next());
        assertTrue(tabs instanceof CategoryTabDemoActivity);
        assertTrue(AppHost.texts(tabs).containsAll(Arrays.asList("推荐", "水鸟", "猛禽")));
        List<View> found = new ArrayList<View>();
        tabs.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, "猛禽", View.FIND_VIEWS_WITH_TEXT);
        // 猛禽 is the third of the tab texts checked above, so clicking it moves the pager to item
        // 2.
        found.get(0).performClick();
        AppHost.idle();
        assertEquals(2, findPager(tabs.getWindow().getDecorView()).getCurrentItem());

        press(entry, "sticker demo");
        Activity stickers = AppHost.start(next());
        assertTrue(stickers instanceof StickerDemoActivity);
        it.sephiroth.android.library.widget.HListView strip = findView(stickers.getWindow().getDecorView(), it.sephiroth.android.library.widget.HListView.class);
        // The strip shows one item per entry of EffectUtil.addonList.
        assertEquals(EffectUtil.addonList.size(), strip.getAdapter().getCount());
        strip.performItemClick(null, 1, 1);
        // EffectUtil.addedStickers is static; its size is 1 only if nothing was added to it before
        // this click.
        assertEquals(1, EffectUtil.addedStickers.size());

        // deep-link cases reach the pages of the app's own link setting
        press(entry, "live case");
        assertEquals(LiveActivity.class.getName(), next().getComponent().getClassName());
        press(entry, "resource locator test");
        Intent goods = next();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        press(entry, "goods action case");
        // An implicit intent, so the package manager is asked which activity it resolves to.
        Intent view = next();
        assertEquals(LauncherActivity.class.getName(),
                AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void imageTagLabelsAskForALayoutAndStayInsideTheirView() throws Exception {
        // on the image-tag case's screen, a wrap_content tag view grows with a new label and draws both sides within itself
        Activity entry = entry();
        AppHost.dropStarted();
        press(entry, "image tag test");
        Activity screen = AppHost.start(next());
        // A new TagsView with no tags yet, added with wrap_content to the parent of gL so that its
        // size comes from its own measuring.
        TagsView tags = new TagsView(screen);
        ((ViewGroup) screen.findViewById(com.dratevik.wildbirds.R.id.gL).getParent()).addView(tags,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AppHost.idle();
        // The width of the view before any tag is added, after the looper has laid it out.
        assertEquals(280, tags.getWidth());
        tags.addTag("Tit", 3);
        tags.addTag("Snow Goose", 1);
        // Adding tags must ask for a new layout, or a wrap_content view would keep its old size.
        assertTrue(tags.isLayoutRequested());
        AppHost.idle();
        assertTrue(tags.getWidth() > 280);
        final Map<String, float[]> drawn = new LinkedHashMap<String, float[]>();
        // A canvas that records each text's left and right edge from paint.measureText before it
        // draws, so the draw call can be checked without reading pixels.
        tags.draw(new Canvas(Bitmap.createBitmap(tags.getWidth(), tags.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.put(text, new float[] {x, x + paint.measureText(text)});
                super.drawText(text, x, y, paint);
            }
        });
        assertTrue(drawn.get("Tit")[0] >= 0);
        // The message shows the right edge next to the width if the long label overflows.
        assertTrue(drawn.get("Snow Goose")[1] + " > " + tags.getWidth(), drawn.get("Snow Goose")[1] <= tags.getWidth());
    }

    @Test
    public void casesWithFixedAddressesReachThisMachine() throws Exception {
        Activity entry = entry();
        AppHost.dropStarted();
        press(entry, "ijk case");
        Intent player = next();
        assertEquals(LivePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's URL points at the test server, so the case needs no outside address.
        assertTrue(player.getStringExtra("url").startsWith(host.server.baseUrl() + "/"));
        // the splash image is fetched from the replacement server and kept
        SplashManager splash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
        press(entry, "Splash img download");
        // Waits for the download to store a path, then the file must have content.
        assertTrue(AppHost.waitFor(() -> splash.getImgPath() != null, 5000));
        assertTrue(new File(splash.getImgPath()).length() > 0);
    }

    /** Sends helper as its case does and returns what its listener got: {code, ret, data...}. */
    private static Object[] answer(WbApiBaseHelper helper) throws InterruptedException {
        // A one-slot array so the lambda can store the answer; only the first listener param is
        // kept, or null when there is none.
        final Object[][] got = new Object[1][];
        helper.setListener((id, ret, params) -> got[0] = new Object[] {id, ret, params.length > 0 ? params[0] : null});
        new ApiHandler().sendAsync("test", helper);
        // sendAsync answers on another thread, so the result is polled for up to 5000 ms.
        assertTrue(AppHost.waitFor(() -> got[0] != null, 5000));
        return got[0];
    }

    @Test
    public void buyFlowCasesGetTheUsersCouponCargoAndTopics() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity entry = entry();
        List<String> apis = Arrays.asList("wb_api_get_user_cash_coupons", "wb_api_get_order_cargo_info", "wb_api_get_itemtopic_list");
        for (String name : Arrays.asList("get user cash coupons api", "get order cargo info api", "get goods topic list case")) {
            press(entry, name);
        }
        // The three cases only need to reach the server; the answers are then checked by sending
        // the same helpers directly.
        assertTrue(AppHost.waitFor(() -> host.server.calls.containsAll(apis), 5000));
        // the coupon still in its use window (the user's other one is out of date)
        WbMsgCashCouponsDO coupon = (WbMsgCashCouponsDO) answer(new GetUserCashCouponsHelper())[2];
        assertEquals(1, coupon.id);
        assertEquals(1, coupon.isValid);
        // the case's fixed order is none of this user's: refused; the user's delivered order has its tracking
        WbMsgGetOrderCargoInfoReq req = new WbMsgGetOrderCargoInfoReq();
        req.orderUuid = "846258391445062";
        // Only the first two entries are compared, the code and the ret; the data slot is left
        // out.
        assertEquals(Arrays.asList(-1, -3004), Arrays.asList(answer(new GetOrderCargoInfoHelper(req))).subList(0, 2));
        req.orderUuid = "SO20160301000001";
        WbMsgOrderCargoInfoDO cargo = (WbMsgOrderCargoInfoDO) answer(new GetOrderCargoInfoHelper(req))[2];
        assertEquals("SE100200300", cargo.cargoOrder);
        assertEquals(3, cargo.iCargoHistoryRespList.size());
        // the topic's goods members with prices in fen, from yuan (goods) and fen (flash goods) alike
        List<?> topics = (List<?>) answer(new GetGoodsTopicListHelper())[2];
        assertEquals(1, topics.size());
        WbMsgGoodsTopicItemDO topic = (WbMsgGoodsTopicItemDO) topics.get(0);
        assertEquals(301, topic.id);
        assertEquals(3, topic.simpleItmBuyRespList.size());
        // 129900 fen is 1299.00 yuan; the server gives both goods and flash goods prices in fen.
        assertEquals(129900, topic.simpleItmBuyRespList.get(0).maxPrice);
        assertEquals(199900, topic.simpleItmBuyRespList.get(2).minDiscountPrice);
    }

    @Test
    public void outsidePageCasesReachLiveRoomAndSmsGateway() throws Exception {
        Activity entry = entry();
        AppHost.dropStarted();
        // the live platform's room shows the heron room while it is live (on wifi the player opens without asking)
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        press(entry, "qq live case");
        Intent play = next();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The room's stream is served from the test server's base URL.
        assertEquals(host.server.baseUrl() + "/live/1/index.m3u8", play.getStringExtra("video_path"));
        assertEquals("Heron nest cam", play.getStringExtra("video_title"));
        // a message sent through the gateway is kept and counted off the account's remaining messages
        ((EditText) entry.findViewById(com.dratevik.wildbirds.R.id.ox)).setText("13800000002");
        ((EditText) entry.findViewById(com.dratevik.wildbirds.R.id.ow)).setText("hello");
        entry.findViewById(com.dratevik.wildbirds.R.id.oy).performClick();
        // Polled under the state's lock, because the server adds to smsSent on its own thread.
        assertTrue(AppHost.waitFor(() -> {
            synchronized (host.server.state) {
                return host.server.state.list("smsSent").size() == 1;
            }
        }, 5000));
        JsonObject sms = host.server.state.list("smsSent").get(0).getAsJsonObject();
        assertEquals("13800000002", sms.get("mobile").getAsString());
        // The gateway keeps the text with 【野鸟】 added at its end.
        assertEquals("hello【野鸟】", sms.get("text").getAsString());
        press(entry, "短信账户余额查询");
        assertTrue(AppHost.waitFor(() -> "剩余短信99条".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    private static ViewPager findPager(View v) {
        return findView(v, ViewPager.class);
    }

    private static <T extends View> T findView(View v, Class<T> type) {
        // Depth first: a view is checked before its children, and the first match found is
        // returned.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type is anywhere in the tree; findPager's caller would then
        // fail on getCurrentItem.
        return null;
    }
}
