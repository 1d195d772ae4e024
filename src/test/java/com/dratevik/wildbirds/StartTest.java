/*
 * Robolectric tests that run the app's start against a StubServer built from the seeded State and
 * listening on port 18080. The server is started once for the class and shared by every test,
 * while AppHost.reset runs after each test. Server state that one test changes is still there for
 * the tests after it. NAME_ASCENDING fixes the run order: because '1' sorts before 'e' and 'h',
 * the s1 to s4 cases run before serverDown, sessionError and shellCommand. Each case starts an
 * activity, then follows the intents it starts through AppHost.nextStarted, and checks which
 * screen comes next and what the server logged.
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

import com.dratevik.android.WBSecurity;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.CrashHandler;
import com.dratevik.wildbirds.modules.guide.GuideActivity;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashActivity;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.stubserver.State;
import com.dratevik.wildbirds.stubserver.StubServer;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/** Jobs S1-S4: the app's start against the replacement server, and the error paths the start rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // the first runs before any sign-in
public class StartTest {

    /** On the port the app's host strings name, so the start's server-list request reaches it. */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One seeded state object backs the whole class; tests below edit its splash seed and
        // clear its sessions without restoring them.
        server = new StubServer(State.seeded());
        server.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test, so the port stays taken for the whole class.
        server.stop();
    }

    @org.junit.After
    public void reset() {
        // Only the app side is reset here; the server's calls log and state live on.
        AppHost.reset();
    }

    /**
     * The user manager is looked up by its "user_info" key from the shared base proxy and cast, so
     * it is the same instance the app's screens use.
     */
    private static UserInfoManager users() {
        return (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    }

    /**
     * The intent the system would send for a tap on the app's icon, so the start goes through the
     * launcher activity's own routing.
     */
    private static Intent launch() {
        return AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    @Test
    public void s1_initFlowRunsAndFetchesTheServerList() throws Exception {
        // AppInitializer runs the flow once per process; Robolectric keeps that flag across tests: run it as a new
        // process does
        java.lang.reflect.Field once = com.dratevik.wildbirds.app.init.AppInitializer.class.getDeclaredField("initialized");
        // setAccessible lets the test write the flag whatever its declared access; get(null) works
        // because the field is static.
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
        // With the flag set back to false this call runs the whole start flow again instead of
        // returning at once.
        com.dratevik.wildbirds.app.init.AppInitializer.initOnce();
        // The flow's server-list request is the proof that it ran. waitFor keeps testing the
        // condition and gives true once the server has logged the call within 5000 ms.
        assertTrue(AppHost.waitFor(() -> server.calls.contains("wb_api_getsrvlst"), 5000));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The host list now holds only the stub server's host, so any host picked at random is
        // that one, with the scheme in front.
        assertEquals("http://" + server.state.host, AppConfig.getRandomHost());
        // the native library's stand-in is loaded and its rule is the server's
        byte[] sealed = WBSecurity.encrypt("{\"a\":1}");
        // A round trip: what the app seals, the server's transform must open back into the same
        // UTF-8 JSON.
        assertEquals("{\"a\":1}", new String(StubServer.transform(sealed), StandardCharsets.UTF_8));
        // The app and the server must compute the same signature for the same input, or the server
        // would refuse signed requests.
        assertEquals(StubServer.sign("x"), WBSecurity.getSign("x"));
    }

    @Test
    public void s2_firstRunGoesToGuideThenSignIn() throws Exception {
        // Starting the launcher only queues the intent for the screen it chooses; the next line
        // takes that intent and starts it.
        AppHost.start(launch());
        Activity guide = AppHost.start(AppHost.nextStarted(2000));
        assertEquals(GuideActivity.class, guide.getClass());
        // The click on gh must lead to sign-in; the class name is compared because the intent is
        // only queued and not started.
        guide.findViewById(R.id.gh).performClick();
        assertEquals(LoginVideoActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void s2_laterRunSignedOutOnAWideScreenLoopsTheGuideVideo() throws Exception {
        // Storing the current version code makes the start count as a later run rather than a
        // first run, which leads to the guide video screen.
        com.dratevik.wildbirds.app.SpUpdate.saveVersionCode(com.dratevik.wildbirds.utils.Utils.getVersionCode());
        AppHost.start(launch());
        Activity guide = AppHost.start(AppHost.nextStarted(2000));
        assertEquals(com.dratevik.wildbirds.modules.guide.GuideVideoActivity.class, guide.getClass());
        // the raw guide video, by its number
        assertEquals("android.resource://" + AppHost.app().getPackageName() + "/" + R.raw.guide_video,
                shadowOf((android.widget.VideoView) guide.findViewById(R.id.rq)).getVideoURIString());
        guide.findViewById(R.id.gk).performClick();
        assertEquals(LoginVideoActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void s3_signedInStartShowsTheStoredSplashThenMain() throws Exception {
        // A JSON array with a single host, so every request goes to the stub server.
        AppConfig.setHostList("[\"" + server.state.host + "\"]");
        AppHost.signIn("13800000002", "birds456");
        assertTrue(users().isLoggedIn());
        SplashManager splash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
        // The main screen fetches and stores the splash; waiting for its image path ensures the
        // next launch has a splash to show.
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.waitFor(() -> splash.getImgPath() != null, 5000));

        AppHost.start(launch());
        Activity splashScreen = AppHost.start(AppHost.nextStarted(2000));
        assertEquals(SplashActivity.class, splashScreen.getClass());
        assertEquals(View.VISIBLE, splashScreen.findViewById(R.id.splash_iv).getVisibility());
        // Moves the clock 3000 ms forward so the splash screen's timer fires and starts the main
        // screen.
        AppHost.advance(3000);
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        main.finish();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void s3_signedInWideScreenPlaysTheStoredSplashVideoThenMain() throws Exception {
        com.google.gson.JsonObject splashSeed = server.state.seed.getAsJsonObject("splash");
        // Editing the shared seed makes the server's splash answer a video for this case.
        splashSeed.addProperty("mediaUrl", "splash-video.mp4");
        splashSeed.addProperty("mediaType", "mp4");
        AppConfig.setHostList("[\"" + server.state.host + "\"]");
        AppHost.signIn("13800000002", "birds456");
        com.dratevik.wildbirds.modules.login.UserInfoManager users =
                (com.dratevik.wildbirds.modules.login.UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        String session = users.getSessionId();
        SplashManager splash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.waitFor(() -> splash.getVideoPath() != null, 5000));
        splashSeed.addProperty("mediaUrl", "");

        AppHost.start(launch());
        Activity video = AppHost.start(AppHost.nextStarted(2000));
        assertEquals(com.dratevik.wildbirds.modules.splash.SplashVideoActivity.class, video.getClass());
        assertTrue(splash.isVideoPlayed());
        org.robolectric.shadows.ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view));
        assertEquals(splash.getVideoPath(), player.getVideoPath());
        // The completion listener is called by hand with a null player, in place of the video
        // reaching its end.
        player.getOnCompletionListener().onCompletion(null); // the device plays the video to its end
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        // the main screen's auto-login has come back, so it can't sign the next case's user out
        assertTrue(AppHost.waitFor(() -> !session.equals(users.getSessionId()), 5000));
        main.finish();
    }

    @Test
    public void s4_mainTabsBadgeIssueSlotAndDoubleBackExit() throws Exception {
        AppConfig.setHostList("[\"" + server.state.host + "\"]");
        AppHost.signIn("13800000001", "birds123");
        // Emptied so the checks below see only requests made by this main screen.
        server.calls.clear();
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.waitFor(() -> server.calls.contains("wb_api_get_notify_message_count"), 5000));
        assertTrue(server.calls.contains("wb_api_upgrade"));
        // u1001 has unread notifications in the seed: the profile tab's badge (the last tab's nU) shows
        View profileTab = ((android.view.ViewGroup) main.findViewById(android.R.id.tabhost))
                .getChildAt(((android.view.ViewGroup) main.findViewById(android.R.id.tabhost)).getChildCount() - 1);
        assertTrue(AppHost.waitFor(() -> profileTab.findViewById(R.id.nU).getVisibility() == View.VISIBLE, 5000));

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Drops the intents queued so far, so that nextStarted returns the one the issue tab
        // starts.
        AppHost.dropStarted();
        // Picking the issue tab starts IssueActivity and leaves the current tab on home, as the
        // next two lines check.
        tabs.setCurrentTab(MainActivity.PAGE_ISSUE_INDEX);
        assertEquals(IssueActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        assertEquals(MainActivity.PAGE_HOME_INDEX, tabs.getCurrentTab());
        // Each of tabs 1, 3 and 4 must put a fragment into fd once the main looper has run.
        for (int i : new int[] {1, 3, 4}) {
            tabs.setCurrentTab(i);
            AppHost.idle();
            assertNotNull("tab " + i, main.getSupportFragmentManager().findFragmentById(R.id.fd));
        }

        // After the loop the current tab is 4. The first back returns to home, the second only
        // shows the exit hint and the third finishes.
        main.onBackPressed(); // back to home
        assertEquals(MainActivity.PAGE_HOME_INDEX, tabs.getCurrentTab());
        main.onBackPressed(); // hint
        assertFalse(main.isFinishing());
        main.onBackPressed(); // exit
        assertTrue(main.isFinishing());
    }

    @Test
    public void shellCommandWithMoreOutputThanAPipeHoldsReturnsIt() throws Exception {
        // the root check's shell call: output past the 64 KB pipe buffer is read while the command runs, not after
        java.util.concurrent.ExecutorService shell = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "shell");
            t.setDaemon(true); // a hung call must not keep the suite waiting
            return t;
        });
        java.util.concurrent.Future<com.dratevik.wildbirds.utils.ShellUtils.CommandResult> call = shell.submit(() ->
                com.dratevik.wildbirds.utils.ShellUtils.execCommand("head -c 200000 /dev/zero | tr '\\0' 'a'; echo; echo err >&2", false, true));
        shell.shutdown();
        com.dratevik.wildbirds.utils.ShellUtils.CommandResult result = call.get(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, result.exitCode);
        // Exactly 200000 characters: the newline echo writes is not part of successMessage.
        assertEquals(200000, result.successMessage.length());
        assertTrue(result.successMessage.replace("a", "").isEmpty());
        assertEquals("err", result.errorMessage);
    }

    @Test
    public void serverDownAtLaunchStillReachesTheGuide() throws Exception {
        // The only host is port 1 on this machine, so the server-list request made during the
        // launch fails.
        AppConfig.setHostList("[\"127.0.0.1:1\"]");
        AppHost.start(launch());
        // Even with that request failing, the launcher still routes to the guide.
        assertEquals(GuideActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void sessionErrorClearsTheSessionAndOpensSignIn() throws Exception {
        AppConfig.setHostList("[\"" + server.state.host + "\"]");
        AppHost.signIn("13800000001", "birds123");
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Held on the state object, as the server's own threads are expected to be.
        synchronized (server.state) {
            server.state.sessions.clear(); // the server forgets the session
        }
        AppHost.dropStarted();
        ((MainActivity) main).requestNotifyCount();
        Intent next = AppHost.nextStarted(5000);
        assertNotNull(next);
        assertEquals(LoginVideoActivity.class.getName(), next.getComponent().getClassName());
    }
}
