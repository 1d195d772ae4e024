/*
 * Robolectric tests that drive the app's sign-in, registration, password reset, auto-login,
 * session-code handling, WeChat sign-in, nickname, logout and post-login follow-up flows against a
 * stub server reached through AppHost. Screens are started through start(), which records each
 * controller so tearDown can destroy them newest first. Navigation is checked by polling the
 * intents the app started and starting the matching one by hand, as the system would. Server
 * effects are checked by reading the stub server's state and call log under their monitors. A
 * local receiver collects the "action" extras of action_login broadcasts so tests can assert
 * success or failure signals.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.wx.WXLoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.wx.WbMsgWXLoginReq;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.login.RegisterStepOneActivity;
import com.dratevik.wildbirds.modules.login.RegisterStepTwoActivity;
import com.dratevik.wildbirds.modules.login.RetrievePwdStepOneActivity;
import com.dratevik.wildbirds.modules.login.RetrievePwdStepTwoActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.setting.SettingActivity;
import com.dratevik.wildbirds.modules.user.info.SetUsernickAcitivity;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.modules.video.VideoLabelManager;
import com.dratevik.wildbirds.stubserver.State;
import com.dratevik.wildbirds.stubserver.StubServer;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.dratevik.wildbirds.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs L1-L8: sign-in, register, password reset, auto-login and session codes, WeChat, nickname, logout, follow-ups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * Built fresh in setUp and stopped in tearDown; its server field gives the stub server whose
     * state and call log the helpers below read.
     */
    private AppHost host;
    /** The "action" extras of the action_login broadcasts seen. */
    private final List<String> loginActions = new ArrayList<String>();
    /**
     * Registered in setUp and unregistered in tearDown; JUnit makes a new test instance per test,
     * so loginActions starts empty in each test.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "action" extra adds null, which no contains check here
            // matches.
            loginActions.add(intent.getStringExtra("action"));
        }
    };

    /** The screens this test started, destroyed after it so that their receivers and the app's screen stack go. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void setUp() throws Exception {
        WBActivityManager.finishAll(); // screens an earlier test class left on the app's stack
        host = new AppHost(0);
        // Registered before any screen starts, so login broadcasts from a test's first screen are
        // already recorded.
        WBBroadcastManager.registerLocalReceiver(loginReceiver, new IntentFilter("action_login"));
    }

    @After
    public void tearDown() {
        // Newest first, because later screens were started on top of earlier ones; a controller
        // whose activity already finished may throw, which is ignored.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Runs work posted while the screens were destroyed, while the receiver is still
        // registered and the stub server still running.
        AppHost.idle();
        WBBroadcastManager.unregisterLocalReceiver(loginReceiver);
        host.stop();
    }

    /** Starts an activity for an intent the app built, as the system would (AppHost.start, kept for tearDown). */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component; an implicit intent has no
        // component and would throw a NullPointerException here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        // Lets tasks the new screen posted during start-up run before the test touches it.
        AppHost.idle();
        return c.get();
    }

    private static UserInfoManager users() {
        // The cast assumes the service registered under "user_info" is a UserInfoManager; every
        // session check in these tests goes through it.
        return (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    }

    private static Object service(String name) {
        return ServiceProxyFactory.getBaseProxy().getService(name);
    }

    /** The sign-in screen with the intent LoginEntry.startLoginFrom builds. */
    private LoginVideoActivity loginScreen(String from) throws Exception {
        // Intents queued before this point are discarded, so a later nextIntent only sees what
        // this sign-in screen starts.
        AppHost.dropStarted();
        return (LoginVideoActivity) start(new Intent(AppHost.app(), LoginVideoActivity.class).putExtra("from", from));
    }

    /** The next started screen of class cls, skipping others, started as the system would. */
    private Activity next(Class<?> cls) throws Exception {
        // Waits up to ten seconds; on timeout the assertion names the missing screen class.
        Intent i = nextIntent(cls, 10000);
        assertNotNull("no " + cls.getSimpleName() + " started", i);
        return start(i);
    }

    private static Intent nextIntent(Class<?> cls) throws Exception {
        return nextIntent(cls, 10000);
    }

    /**
     * Polls in slices of up to 200 ms until the deadline, consuming and discarding intents for
     * other classes. With ms 1000 that is about five polls. Returns null on timeout, which callers
     * use to assert that a screen did not open.
     */
    private static Intent nextIntent(Class<?> cls, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent i = AppHost.nextStarted(200);
            // The null check covers a slice in which nothing was started; any intent that is
            // returned is assumed to carry an explicit component.
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }


    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Joins every text in the latest toast's view with spaces; null when no toast has been shown
     * since the last reset.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.join(" ", AppHost.texts(t.getView()));
    }

    /** Clicks and waits for the toast text the screen shows. */
    private static void clickForToast(Activity a, int id, String expected) throws Exception {
        // Reset first, so an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // On a five-second timeout the message shows the toast actually seen.
        assertTrue("toast " + expected + ", saw " + toast(), AppHost.waitFor(() -> expected.equals(toast()), 5000));
    }

    private String smsCode(String mobile) throws Exception {
        // The code request reaches the stub server asynchronously, so this waits up to five
        // seconds for a code to be stored for the number.
        assertTrue(AppHost.waitFor(() -> code(mobile) != null, 5000));
        return code(mobile);
    }

    private String code(String mobile) {
        // Read under the state's monitor, the lock every helper here takes to read server state.
        synchronized (host.server.state) {
            // Null when no code is stored, for example after a registration has used it up.
            return host.server.state.smsCodes.get(mobile);
        }
    }

    /**
     * Counts exact matches in the server's call log while holding the list's monitor; two refused
     * sign-ins give 2.
     */
    private int count(String apiName) {
        synchronized (host.server.calls) {
            int n = 0;
            for (String c : host.server.calls) {
                n += c.equals(apiName) ? 1 : 0;
            }
            return n;
        }
    }

    private static String str(JsonObject o, String key) {
        // An absent key and a JSON null both give null; any other value gives its string form, so
        // a number comes back as its text.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /**
     * Null when the server has no user for the number, which the refused-registration test relies
     * on.
     */
    private JsonObject serverUser(String mobile) {
        synchronized (host.server.state) {
            return host.server.state.userByMobile(mobile);
        }
    }

    @Test
    public void l1_passwordLoginSavesTheSessionAndOpensMain() throws Exception {
        LoginVideoActivity login = loginScreen("from_splash");
        type(login, R.id.in, "13800000001");
        type(login, R.id.io, "birds123");
        login.findViewById(R.id.im).performClick();
        // next waits for the main screen's intent and starts it; the session checks below run once
        // it is up.
        next(MainActivity.class);
        assertTrue(users().isLoggedIn());
        assertEquals("u1001", users().getUserName());
        // The client's session id must equal the one the server stored for that user, so the
        // client kept the server's answer.
        assertEquals(str(serverUser("13800000001"), "sessionId"), users().getSessionId());
        assertTrue(loginActions.contains("login_success"));
        // A successful sign-in finishes the sign-in screen itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksInputThenShowsTheServersRefusal() throws Exception {
        LoginVideoActivity login = loginScreen("from_splash");
        // Ten digits starting with 2 fail the local number check before any request is sent.
        type(login, R.id.in, "2380000000");
        clickForToast(login, R.id.im, "手机号不合法");
        type(login, R.id.in, "13800000001");
        // A valid number with an empty password is also refused locally.
        clickForToast(login, R.id.im, "密码不可为空");
        // Neither local refusal reached the server.
        assertEquals(0, count("wb_api_login"));

        // Correct number, wrong password: refused by the server.
        type(login, R.id.io, "birds124");
        clickForToast(login, R.id.im, "用户名或密码错误");
        // A number the server does not know gives a different refusal.
        type(login, R.id.in, "13900000000");
        clickForToast(login, R.id.im, "用户不存在");
        // Exactly two server calls, one for each server refusal.
        assertEquals(2, count("wb_api_login"));
        assertFalse(users().isLoggedIn());
        assertTrue(loginActions.contains("login_failed"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backFromSignInAskedForByADetailReturnsToTheDetail() throws Exception {
        // signed out, the user likes a detail, is sent to sign in and presses back: the detail is still there
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yeniao://deeplink.app.example/page/detail?from=push&isUgc=0&type=0&typeId=102"));
        // The deep link goes through LauncherActivity, which routes it on to the detail screen.
        link.setClass(AppHost.app(), LauncherActivity.class);
        start(link);
        Activity detail = next(DetailActivity.class);
        // Wait for the detail fetch so the screen is loaded before it is clicked.
        assertTrue(AppHost.waitFor(() -> count("wb_api_get_detail") == 1, 5000));
        // Clears earlier intents, so the next search finds the sign-in launch from the detail.
        AppHost.dropStarted();
        detail.findViewById(R.id.dd).performClick();
        Intent i = nextIntent(LoginVideoActivity.class);
        assertNotNull(i);
        assertNull(i.getStringExtra("from")); // LoginEntry.startLogin: no origin
        LoginVideoActivity login = (LoginVideoActivity) start(i);
        // Backing out of sign-in finishes that screen and sends a login_failed broadcast, which is
        // checked below.
        login.onBackPressed();
        AppHost.idle();
        assertTrue(login.isFinishing());
        assertFalse("the detail closed with the sign-in screen", detail.isFinishing());
        assertTrue(loginActions.contains("login_failed"));
    }

    @Test
    public void l2_registerWithTheSmsCodeOpensMainWithTheInviteCodePrompt() throws Exception {
        // Reached from the guide origin, unlike the splash origin used elsewhere.
        LoginVideoActivity login = loginScreen("from_guide");
        login.findViewById(R.id.ip).performClick();
        Activity one = next(RegisterStepOneActivity.class);
        type(one, R.id.lq, "13900000009");
        one.findViewById(R.id.lr).performClick();
        Activity two = next(RegisterStepTwoActivity.class);
        // Once the code is requested, step two starts a 60-second resend countdown and disables
        // the resend control.
        assertEquals("重新获取(60)", ((TextView) two.findViewById(R.id.lv)).getText().toString());
        assertFalse(two.findViewById(R.id.lv).isEnabled());

        // The code is read from stub server state, standing in for the user reading the SMS.
        type(two, R.id.lp, smsCode("13900000009"));
        type(two, R.id.ls, "Wren");
        type(two, R.id.lt, "wren123");
        two.findViewById(R.id.lx).performClick();
        // both the step (with the prompt's extra) and the sign-in screen under it open the main screen
        java.util.List<Intent> mains = new java.util.ArrayList<Intent>();
        // Reads the raw started queue instead of nextIntent, because two main-screen intents must
        // be kept; other intents are drained and dropped.
        assertTrue(AppHost.waitFor(() -> {
            for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null;) {
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    mains.add(i);
                }
            }
            return mains.size() == 2;
        }, 5000));
        // the main screen is single-task: the first intent creates it, the second reaches onNewIntent
        MainActivity main = (MainActivity) AppHost.start(mains.get(0));
        // onNewIntent is protected, so it is called by reflection with the second intent, as a
        // single-task screen would receive it.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, mains.get(1)));
        AppHost.idle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The prompt is recognised as the latest dialog, showing and containing the view R.id.bQ.
        assertTrue(prompt != null && prompt.isShowing() && prompt.findViewById(R.id.bQ) != null);
        assertEquals("Wren", users().getNickName());
        // The server stores the MD5 hex of the password, so the stored field is compared with
        // State.md5Hex of the typed one.
        assertEquals(State.md5Hex("wren123"), str(serverUser("13900000009"), "password"));
        assertNull(code("13900000009")); // used up
        assertTrue(login.isFinishing());

        // Signing out and back in with the new password shows the account works.
        users().logout();
        AppHost.signIn("13900000009", "wren123");
        assertTrue(users().isLoggedIn());
    }

    @Test
    public void registerRefusesBadInputWrongCodeAndTakenNickname() throws Exception {
        AppHost.dropStarted();
        Activity one = start(new Intent(AppHost.app(), RegisterStepOneActivity.class));
        // Ten digits fail the local check, and no code request is sent.
        type(one, R.id.lq, "1390000000");
        clickForToast(one, R.id.lr, "手机号不合法");
        assertEquals(0, count("wb_api_get_identifying_code"));
        type(one, R.id.lq, "13900000008");
        one.findViewById(R.id.lr).performClick();
        Activity two = next(RegisterStepTwoActivity.class);
        String code = smsCode("13900000008");

        type(two, R.id.lp, code);
        type(two, R.id.ls, "Wren");
        // Five characters are refused locally, so no register call is made.
        type(two, R.id.lt, "12345");
        clickForToast(two, R.id.lx, "密码不得少于6个字符哦");
        assertEquals(0, count("wb_api_register"));

        type(two, R.id.lt, "wren123");
        // Picks a code guaranteed to differ from the real one: if the real code is 000000 it sends
        // 000001, otherwise 000000.
        type(two, R.id.lp, code.equals("000000") ? "000001" : "000000");
        clickForToast(two, R.id.lx, "验证码错误");
        type(two, R.id.lp, code);
        // This nickname already belongs to the seeded user, so the server refuses it.
        type(two, R.id.ls, "Heron"); // u1001's
        clickForToast(two, R.id.lx, "昵称已被使用");
        // None of the refusals created a server account.
        assertNull(serverUser("13900000008"));
        assertFalse(users().isLoggedIn());

        // the countdown runs out and lets the user ask again; the new code replaces the old
        AppHost.advance(61000);
        assertTrue(two.findViewById(R.id.lv).isEnabled());
        two.findViewById(R.id.lv).performClick();
        assertTrue(AppHost.waitFor(() -> count("wb_api_get_identifying_code") == 2, 5000));
    }

    @Test
    public void l3_retrievePasswordSetsTheNewOne() throws Exception {
        LoginVideoActivity login = loginScreen("from_splash");
        login.findViewById(R.id.il).performClick();
        Activity one = next(RetrievePwdStepOneActivity.class);
        // The title depends on where the flow started: 找回密码 from sign-in, 修改密码 from settings.
        assertEquals("找回密码", ((TextView) one.findViewById(R.id.gy)).getText().toString());
        type(one, R.id.lF, "13800000002");
        one.findViewById(R.id.lG).performClick();
        Activity two = next(RetrievePwdStepTwoActivity.class);
        assertEquals("找回密码", ((TextView) two.findViewById(R.id.gy)).getText().toString());
        type(two, R.id.lE, smsCode("13800000002"));
        type(two, R.id.lH, "kestrel1");
        clickForToast(two, R.id.lL, "修改密码成功");
        // A successful reset opens the main screen and leaves the user signed in.
        assertNotNull(nextIntent(MainActivity.class));
        assertEquals("u1002", users().getUserName());

        // Without this wait, late answers from the first screen could act on the session after the
        // logout below.
        host.settle(); // the first screen's auto-login and its follow-ups finish before the sign-out
        users().logout();
        // The old password is now refused.
        AppHost.signIn("13800000002", "birds456");
        assertFalse(users().isLoggedIn());
        AppHost.signIn("13800000002", "kestrel1");
        assertTrue(users().isLoggedIn());
    }

    @Test
    public void modifyPasswordFromSettingsRefusesUnknownNumberAndWrongCode() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        AppHost.dropStarted();
        Activity settings = start(new Intent(AppHost.app(), SettingActivity.class));
        settings.findViewById(R.id.mY).performClick();
        Activity one = next(RetrievePwdStepOneActivity.class);
        assertEquals("修改密码", ((TextView) one.findViewById(R.id.gy)).getText().toString());
        // An unknown number still gets a code and step two; the server refuses only when the new
        // password is submitted.
        type(one, R.id.lF, "13900000007");
        one.findViewById(R.id.lG).performClick();
        Activity two = next(RetrievePwdStepTwoActivity.class);
        assertEquals("修改密码", ((TextView) two.findViewById(R.id.gy)).getText().toString());
        type(two, R.id.lE, smsCode("13900000007"));
        type(two, R.id.lH, "abc");
        clickForToast(two, R.id.lL, "密码不得少于6个字符哦");
        type(two, R.id.lH, "abcdef");
        clickForToast(two, R.id.lL, "用户不存在");

        AppHost.dropStarted();
        // A fresh step one, started directly, for a known number.
        one = start(new Intent(AppHost.app(), RetrievePwdStepOneActivity.class));
        type(one, R.id.lF, "13800000001");
        one.findViewById(R.id.lG).performClick();
        two = next(RetrievePwdStepTwoActivity.class);
        String code = smsCode("13800000001");
        type(two, R.id.lE, code.equals("000000") ? "000001" : "000000");
        type(two, R.id.lH, "abcdef");
        clickForToast(two, R.id.lL, "验证码错误");
        // The wrong code left the stored password as it was.
        assertEquals(State.md5Hex("birds123"), str(serverUser("13800000001"), "password"));
    }

    @Test
    public void l4_storedSessionAutoLogsInWhenTheAppStarts() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        String oldSession = users().getSessionId();
        // Starting the main screen runs the auto-login by stored token.
        start(new Intent(AppHost.app(), MainActivity.class)); // the first screen runs the lifecycle flow
        assertTrue(AppHost.waitFor(() -> count("wb_api_autologin") == 1, 5000));
        // Auto-login replaces the stored session with a new one.
        assertTrue(AppHost.waitFor(() -> !oldSession.equals(users().getSessionId()), 5000));
        assertEquals(str(serverUser("13800000001"), "sessionId"), users().getSessionId());
    }

    @Test
    public void autoLoginWithAStaleTokenClearsTheSessionQuietly() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        synchronized (host.server.state) {
            // openSession gives the server user a new token, so the one the client holds is stale.
            host.server.state.openSession(serverUser("13800000001")); // signed in elsewhere: a new token
        }
        AppHost.dropStarted();
        // The refused auto-login returns null to the synchronous caller.
        assertNull(users().requestAutoLoginSync());
        AppHost.idle();
        assertFalse(users().isLoggedIn());
        assertEquals("u1001", users().getUserName()); // the account is kept for the next sign-in
        assertTrue(loginActions.contains("login_failed"));
        // No screen was started: the failure is handled without sending the user to sign in.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /** The envelope the server sends for ret, as it sends it (encrypted unless the app turned that off). */
    private static byte[] answer(int ret) {
        byte[] json = ("{\"ret\":" + ret + ",\"apiName\":\"wb_api_user_info\",\"version\":\"2.1.0\",\"deviceId\":\""
                + AppConfig.getDeviceId() + "\",\"errMessage\":\"\",\"data\":\"\"}").getBytes(StandardCharsets.UTF_8);
        return AppConfig.isApiEncrypt() ? StubServer.transform(json) : json;
    }

    @Test
    public void sessionCodesReLoginClearOrLogOut() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity main = start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.waitFor(() -> count("wb_api_autologin") == 1, 5000));
        String session = users().getSessionId();
        AppHost.dropStarted();

        // Building a WBApiResponse from the bytes makes the client act on its ret code, with no
        // network call.
        new WBApiResponse(answer(-1151)); // session expired: sign in again by token
        assertTrue(AppHost.waitFor(() -> count("wb_api_autologin") == 2, 5000));
        assertTrue(AppHost.waitFor(() -> !session.equals(users().getSessionId()), 5000));

        // Each of these codes clears the session id, keeps the user name and opens sign-in; the
        // loop signs in again each time because the previous code cleared the session.
        for (int code : new int[] {-1101, -1150, -1152}) {
            AppHost.signIn("13800000001", "birds123");
            AppHost.dropStarted();
            new WBApiResponse(answer(code));
            assertNull(users().getSessionId());
            assertEquals("u1001", users().getUserName());
            assertNotNull("sign-in for " + code, nextIntent(LoginVideoActivity.class));
        }

        AppHost.signIn("13800000001", "birds123");
        AppHost.dropStarted();
        host.settle(); // a refused answer in flight clears the session id by saving the login info again
        // This code drops the stored login info altogether, not only the session id.
        new WBApiResponse(answer(-1154));
        assertNull(users().getLoginInfo());
        assertNotNull(nextIntent(LoginVideoActivity.class));

        assertNotNull(AppConfig.getDeviceId());
        host.settle(); // every answer in flight stores the server's device id: let them arrive first
        // This code clears the stored device id.
        new WBApiResponse(answer(-1052));
        assertNull(AppConfig.getDeviceId());
        main.finish();
    }

    @Test
    public void l5_wechatLoginCancelledInWechatLeavesTheSignInScreen() throws Exception {
        // Collects the broadcasts the WeChat entry screen sends when it gets an answer.
        final List<Intent> codes = new ArrayList<Intent>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent);
            }
        };
        WBBroadcastManager.registerLocalReceiver(r, new IntentFilter("action_wechat_request_code"));
        LoginVideoActivity login = loginScreen("from_splash");
        clickForToast(login, R.id.ir, "正在启动微信登录...");
        Activity wx = next(WXEntryActivity.class); // the WeChat app answers through the app's entry
        // Exactly one answer broadcast arrives within two seconds.
        assertTrue(AppHost.waitFor(() -> codes.size() == 1, 2000));
        WBBroadcastManager.unregisterLocalReceiver(r);
        assertEquals(3, codes.get(0).getIntExtra("key_result", 0)); // cancelled
        // The state the request carried comes back unchanged in the answer.
        assertEquals("yenaio_android_wx_login", codes.get(0).getStringExtra("key_state"));
        assertTrue(wx.isFinishing());
        // A pause of 300 ms, since the condition is never true, so a stray WeChat login call would
        // have time to reach the server before the count.
        AppHost.waitFor(() -> false, 300);
        assertEquals(0, count("wb_api_wx_login"));
        assertFalse(users().isLoggedIn());
        assertFalse(login.isFinishing());
        // The latest toast is still the launch message, so the cancel showed no error toast.
        assertEquals("正在启动微信登录...", toast());
    }

    @Test
    public void l6_wechatSignUpWithoutNicknameAsksForOne() throws Exception {
        loginScreen("from_splash"); // the sign-in screen is up, the login receiver registered
        AppHost.waitFor(() -> false, 600); // and its start-up jobs (auto-login of no one) are done
        // Filled by hand with an empty WeChat nickname, which makes the app generate one.
        WbMsgWXLoginReq req = new WbMsgWXLoginReq(); // as WechatLogin builds it from WeChat's user info
        req.registrySource = 1;
        req.wxOpenId = "wx-open-1";
        req.wxUnionId = "wx-union-1";
        req.wxNickName = "";
        req.wxSex = 2;
        // Runs the WeChat login through ApiHandler from the test thread instead of through a
        // screen.
        new ApiHandler().syncRequest("wx", new WXLoginHelper(req));
        AppHost.idle();
        // With an empty WeChat nickname the account gets a generated one starting with 野鸟.
        assertTrue(users().getNickName().startsWith("野鸟"));
        // The nickname screen opens only after a delay, so the clock moves forward 2.6 seconds
        // first.
        AppHost.advance(2600);
        Activity nick = next(SetUsernickAcitivity.class);
        assertEquals("设置昵称", ((TextView) nick.findViewById(R.id.gy)).getText().toString());

        type(nick, R.id.mN, "野鸟Robin");
        // A nickname with the generated prefix is refused locally.
        clickForToast(nick, R.id.gu, "昵称不可以\"野鸟\"开头哦");
        type(nick, R.id.mN, "Robin");
        clickForToast(nick, R.id.gu, "保存成功");
        assertEquals("Robin", users().getNickName());
        synchronized (host.server.state) {
            // The server's user record carries the new nickname.
            assertEquals("Robin", str(host.server.state.user(users().getUserName()), "nickName"));
        }
        assertTrue(nick.isFinishing());

        // the same open id signs in to the same account, under its new nickname: no prompt
        users().logout();
        AppHost.dropStarted();
        // Same open id, so the server signs in to the existing account.
        new ApiHandler().syncRequest("wx", new WXLoginHelper(req));
        AppHost.advance(2600);
        assertEquals("Robin", users().getNickName());
        // Waits one second and finds no nickname screen, because the account now has a chosen
        // nickname.
        assertNull(nextIntent(SetUsernickAcitivity.class, 1000));
    }

    @Test
    public void l7_logoutFromSettingsBackToSignIn() throws Exception {
        AppHost.signIn("13800000002", "birds456");
        MainActivity main = (MainActivity) start(new Intent(AppHost.app(), MainActivity.class));
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The profile tab is selected so the view clicked next is on screen.
        tabs.setCurrentTab(MainActivity.PAGE_PROFILE_INDEX);
        AppHost.idle();
        AppHost.dropStarted();
        main.findViewById(R.id.kh).performClick();
        Activity settings = next(SettingActivity.class);
        ShadowToast.reset();
        // Clicking this view in settings signs the user out.
        settings.findViewById(R.id.mX).performClick();
        Intent login = nextIntent(LoginVideoActivity.class);
        assertNotNull(login);
        // The sign-in screen is told it came from settings.
        assertEquals("from_setting", login.getStringExtra("from"));
        assertEquals("退出成功", toast());
        assertFalse(users().isLoggedIn());
        assertNull(users().getLoginInfo());
        assertTrue(settings.isFinishing());
        // Logout closes both settings and the main screen under it.
        assertTrue(main.isFinishing());

        // from settings, a sign-in leads back to the main screen
        LoginVideoActivity screen = (LoginVideoActivity) start(login);
        type(screen, R.id.in, "13800000003");
        type(screen, R.id.io, "birds789");
        screen.findViewById(R.id.im).performClick();
        assertNotNull(nextIntent(MainActivity.class));
        assertEquals("u1003", users().getUserName());
    }

    /** What the server answers the signed-in user for apiName now, or null when no area handles it yet. */
    private JsonObject ask(String apiName, String data) {
        JsonObject req = new JsonObject();
        req.addProperty("apiName", apiName);
        req.addProperty("version", "1.0.0");
        req.addProperty("sessionId", users().getSessionId());
        req.addProperty("deviceId", AppConfig.getDeviceId());
        // A null payload is sent as the text "null".
        req.addProperty("data", data == null ? "null" : data);
        JsonObject resp = JsonParser.parseString(host.server.dispatch(req.toString(), null, false)).getAsJsonObject();
        if (resp.get("ret").getAsInt() == -2) {
            System.out.println("[LoginTest] no server handler yet for " + apiName + " (another area's)");
            return null;
        }
        assertEquals(apiName, 0, resp.get("ret").getAsInt());
        return resp;
    }

    @Test
    public void l8_followUpsAfterLoginReachTheServerAndAreKept() throws Exception {
        loginScreen("from_splash"); // the lifecycle flow registers the login receiver
        // Clears the call log so the counts below reflect only this registration.
        host.server.calls.clear();
        AppHost.dropStarted();
        Activity one = start(new Intent(AppHost.app(), RegisterStepOneActivity.class));
        type(one, R.id.lq, "13900000006");
        one.findViewById(R.id.lr).performClick();
        Activity two = next(RegisterStepTwoActivity.class);
        type(two, R.id.lp, smsCode("13900000006"));
        type(two, R.id.ls, "Plover");
        type(two, R.id.lt, "plover1");
        two.findViewById(R.id.lx).performClick(); // a new user: invite code 0, empty photo wall
        String[] followUps = {"wb_api_get_slidinglabel_list", "wb_api_get_invitecode", "wb_api_user_info",
                "wb_api_get_delivery_address_list", "wb_api_get_area_data"};
        for (String api : followUps) {
            // Each follow-up api must be called at least once within five seconds.
            assertTrue(api, AppHost.waitFor(() -> count(api) >= 1, 5000));
        }
        // A further 500 ms so the answers are stored on the client before they are compared.
        AppHost.waitFor(() -> false, 500);

        // The server's current view of the user, compared field by field with what the client
        // kept.
        JsonObject info = ask("wb_api_user_info", "{\"userName\":\"" + users().getUserName() + "\"}");
        JsonObject user = JsonParser.parseString(info.get("data").getAsString()).getAsJsonObject();
        WbMsgLoginDO kept = users().getLoginInfo();
        assertEquals(user.get("fansNumber").getAsLong(), kept.fansNumber);
        assertEquals(str(user, "coverPicUrl"), kept.coverPicUrl);

        JsonObject labels = ask("wb_api_get_slidinglabel_list", null);
        if (labels != null) {
            // The client keeps as many labels as the server returns.
            assertEquals(JsonParser.parseString(labels.get("data").getAsString()).getAsJsonArray().size(),
                    ((VideoLabelManager) service("video_label_manager")).getLabels().size());
        }
        JsonObject invite = ask("wb_api_get_invitecode", null);
        if (invite != null) {
            long code = JsonParser.parseString(invite.get("data").getAsString()).getAsJsonObject().get("inviteCode").getAsLong();
            assertTrue(code > 0);
            // A new user gets a positive invite code, and the client keeps the same one.
            assertEquals(code, users().getLoginInfo().inviteCode);
        }
        JsonObject addresses = ask("wb_api_get_delivery_address_list", null);
        if (addresses != null) {
            String d = addresses.get("data").getAsString();
            List<?> kept2 = ((DeliveryAddressManager) service("delivery_address_manager")).getAddressList();
            // An empty data string counts as no addresses, and so does a null list on the client.
            assertEquals(d.isEmpty() ? 0 : JsonParser.parseString(d).getAsJsonArray().size(), kept2 == null ? 0 : kept2.size());
        }
        JsonObject areas = ask("wb_api_get_area_data", "{\"configKey\":\"areaData\",\"configValue\":\"0\"}");
        if (areas != null) {
            JsonObject d = JsonParser.parseString(areas.get("data").getAsString()).getAsJsonObject();
            // The client keeps one province per entry in the server's province list.
            assertEquals(d.getAsJsonArray("hatProvinceRespList").size(),
                    ((AreaDataManager) service("area_data_manager")).getProvinceList().size());
        }
    }
}
