/*
 * Robolectric tests drive the settings, about, feedback, update, push, timer, chat, crash-log and
 * network features end to end against an in-process test server reached through AppHost. Each test
 * gets a fresh AppHost in setUp and stops it in tearDown, and edits the server's seed state or
 * call log, which server threads also touch, so reads and writes of them are synchronized on those
 * objects. Helpers turn the shadow application's queues of started activities and services into
 * the next screen or service intent, and drain those queues first so a later lookup sees only what
 * the step under test started. Tests that change the default time zone rely on tearDown to put it
 * back.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.deamon.DeamonService;
import com.dratevik.wildbirds.core.update.UpdateService;
import com.dratevik.wildbirds.modules.about.AboutActivity;
import com.dratevik.wildbirds.modules.feedback.FeedbackActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.mq.CustomizedMQConversationActivity;
import com.dratevik.wildbirds.modules.mq.MqEntry;
import com.dratevik.wildbirds.modules.setting.SettingActivity;
import com.dratevik.wildbirds.modules.timer.TimerService;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs B1-B9: settings, about, feedback, app update, push, timer reminders, customer chat, crash log, network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Holds the test server, reached as host.server, whose state and calls the tests seed and
     * check.
     */
    private AppHost host;
    /**
     * The default time zone before the test, kept because localHour replaces the process-wide
     * default.
     */
    private TimeZone zone;

    /**
     * Saves the time zone before building the host, so tearDown can restore it even when a test
     * moved it with localHour.
     */
    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        host = new AppHost(0);
    }

    /**
     * Restores the zone first, so later tests read local hours as usual even if stopping the host
     * fails.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        host.stop();
    }

    // ---- helpers ----

    private static void dropStarted() {
        // After AppHost's own drop, the loop pops every queued started service until the shadow
        // returns null, leaving the queue empty.
        AppHost.dropStarted();
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            // services started on the way here
        }
    }

    /**
     * Clicks the view, idles the main looper so the click's work runs, then starts whatever
     * activity intent appears within 2 s; returns null when nothing was started.
     */
    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppHost.idle();
        Intent next = AppHost.nextStarted(2000);
        return next == null ? null : AppHost.start(next);
    }

    /** The profile tab's settings entry, signed in as mobile. */
    private static SettingActivity openSettings(String mobile, String password) throws Exception {
        // An always-true ready check means only the 5 s wait inside the other overload is skipped
        // in effect.
        return openSettings(mobile, password, () -> true);
    }

    /** Same, once ready holds (the main screen's start calls have been answered). */
    private static SettingActivity openSettings(String mobile, String password, java.util.function.BooleanSupplier ready) throws Exception {
        // Signing in before MainActivity starts makes the main screen see a signed-in user from
        // its first calls.
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Fails the test if ready is still false after 5 s, instead of going on with half-answered
        // start calls.
        assertTrue(AppHost.waitFor(ready, 5000));
        // Clears what the main screen started, so click below picks up only the intent from the
        // settings entry.
        dropStarted();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.PAGE_PROFILE_INDEX);
        AppHost.idle();
        return (SettingActivity) click(main, R.id.kh);
    }

    /** The next started service of cls, run as the system would (IntentServices handle their intent). */
    private static Intent nextService(Class<?> cls, long timeoutMs) throws InterruptedException {
        // A one-slot array carries the match out of the lambda, which cannot assign a local
        // variable; it stays null on timeout.
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent i;
            // Intents of other services are consumed and lost while searching, so a later call
            // cannot find them.
            while ((i = shadowOf(AppHost.app()).getNextStartedService()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private static void runTimer() {
        // Runs TimerService's onHandleIntent on the test thread, so the run's direct work is done
        // when this returns, while the server calls it starts may still be pending.
        Robolectric.buildIntentService(TimerService.class, new Intent(AppHost.app(), TimerService.class)).create().handleIntent();
    }

    private static List<Notification> notifications(String title) {
        List<Notification> out = new ArrayList<Notification>();
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing title into the text null, so a notification without a
            // title never throws here.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                out.add(n);
            }
        }
        return out;
    }

    /** Taps a notification: its deep link goes to the activity the manifest resolves (LauncherActivity), which opens the page. */
    private static Intent tap(Notification n) throws Exception {
        // The saved intent is the deep link the notification's PendingIntent would send; the copy
        // gets an explicit class from the package manager's resolution so it can be started
        // directly.
        Intent link = shadowOf(n.contentIntent).getSavedIntent();
        Intent resolved = new Intent(link);
        resolved.setClassName(AppHost.app(), AppHost.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Drained before starting, so the returned intent is the page the resolved activity opens,
        // not something queued earlier.
        dropStarted();
        AppHost.start(resolved);
        return AppHost.nextStarted(2000);
    }

    /** Sets the default time zone so that the local time now is hour:00 (TimerUtils reads local time). */
    private static void localHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes past UTC midnight now, e.g. 09:30 UTC gives 570.
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Offset in minutes that makes local time hour:00, kept in 0..1439 even when negative; for
        // hour 12 at 09:30 UTC, 720 - 570 = 150.
        int offset = ((hour * 60 - minutes) % 1440 + 1440) % 1440;
        // Offsets over 12 hours become negative ones, e.g. hour 23 at 02:00 UTC gives 1260, which
        // becomes -180.
        if (offset > 720) {
            offset -= 1440;
        }
        // The two examples give GMT+02:30 and GMT-03:00; the zone is built from hours and minutes
        // of the absolute offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The text of the latest toast (the app's toasts have their own views). */
    private static String toast() {
        // Idles first so a toast posted to the main looper is shown before it is read.
        AppHost.idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The toast's own view is read because its text lives there; its texts are joined with
        // single spaces.
        return t == null ? null : String.join(" ", AppHost.texts(t.getView()));
    }

    /**
     * Runs the app's init flow (crash handler, Bugly, network receiver, ..., DeamonService after 5 s) as a new
     * process does: AppInitializer runs it once per process, and Robolectric keeps static state between tests.
     */
    private static void initFlowOfANewProcess() throws Exception {
        // The once flag is a private static AtomicBoolean; resetting it through reflection lets
        // initOnce run the whole flow again within the same JVM.
        java.lang.reflect.Field once = com.dratevik.wildbirds.app.init.AppInitializer.class.getDeclaredField("initialized");
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
        com.dratevik.wildbirds.app.init.AppInitializer.initOnce();
    }

    private static SharedPreferences config() {
        // The preference file that both the settings screen and the timer read and write.
        return AppHost.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    // ---- B1 settings ----

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void b1_settingsClearCacheSwitchGuideAndLogout() throws Exception {
        // Giving the splash seed a video makes the splash manager download one, which the settings
        // screen later offers to replay.
        JsonObject splash = host.server.state.seed.getAsJsonObject("splash");
        splash.addProperty("mediaUrl", "splash-video.mp4");
        splash.addProperty("mediaType", "mp4");
        com.dratevik.wildbirds.modules.splash.SplashManager splashes = (com.dratevik.wildbirds.modules.splash.SplashManager)
                ServiceProxyFactory.getBaseProxy().getService("temp_splash");
        // Waits until the splash video has a local path, so the replay row below has a path to
        // pass on.
        SettingActivity settings = openSettings("13800000001", "birds123", () -> splashes.getVideoPath() != null);
        assertTrue(AppHost.texts(settings).contains("设置"));
        // One file in the external crash-log folder and one in the image cache, both of which
        // clearing the cache is expected to remove.
        File log = new File(Environment.getExternalStorageDirectory(), "wildbirds/log/crash_old.log");
        File picasso = new File(AppHost.app().getCacheDir(), "picasso-cache/a.png");
        log.getParentFile().mkdirs();
        picasso.getParentFile().mkdirs();
        assertTrue(log.createNewFile() && picasso.createNewFile());

        // The toast comes at once while the deletion finishes later, hence the 3 s wait for both
        // files to be gone.
        settings.findViewById(R.id.mP).performClick();
        assertEquals("已清除", toast());
        assertTrue(AppHost.waitFor(() -> !log.exists() && !picasso.exists(), 3000));

        // the message switch is stored where the timer's unread reminder reads it
        assertTrue(config().getBoolean(SettingActivity.KEY_MSG_NOTIFY_SWITCH, true));
        // The switch starts on (stored true or absent) and one click stores false.
        settings.findViewById(R.id.mZ).performClick();
        assertFalse(config().getBoolean(SettingActivity.KEY_MSG_NOTIFY_SWITCH, true));

        // a wide screen offers the guide video and the downloaded splash video again
        assertEquals(com.dratevik.wildbirds.modules.guide.GuideVideoActivity.class.getName(),
                clickIntent(settings, R.id.mT).getComponent().getClassName());
        // The splash replay intent carries the downloaded path and marks where it came from.
        Intent video = clickIntent(settings, R.id.na);
        assertEquals(com.dratevik.wildbirds.modules.splash.SplashVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(splashes.getVideoPath(), video.getStringExtra("video_path"));
        assertEquals("setting", video.getStringExtra("from"));
        assertEquals(com.dratevik.wildbirds.modules.login.RetrievePwdStepOneActivity.class.getName(),
                clickIntent(settings, R.id.mY).getComponent().getClassName());

        // a code that is not a number is refused before any request
        settings.findViewById(R.id.mQ).performClick();
        // The latest dialog is the invite-code dialog the row just opened.
        android.app.Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.bQ)).setText("12a");
        codeDialog.findViewById(R.id.bT).performClick();
        // A code with a letter is refused in the app, so the row stays visible and the toast
        // reports it.
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.mR).getVisibility());
        assertEquals("邀请码无效", toast());

        // This last row signs out: the login screen is opened, the user manager reports signed out
        // and settings finishes.
        assertEquals(com.dratevik.wildbirds.modules.login.LoginVideoActivity.class.getName(),
                clickIntent(settings, R.id.mX).getComponent().getClassName());
        assertFalse(((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info")).isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    /** Opens the settings' invite-code dialog, types code and presses exchange. */
    private static void exchangeInviteCode(SettingActivity settings, String code) {
        // Each call opens a new dialog and reads it back through ShadowDialog's latest dialog, so
        // calls must not overlap.
        settings.findViewById(R.id.mQ).performClick();
        android.app.Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.bQ)).setText(code);
        codeDialog.findViewById(R.id.bT).performClick();
    }

    @Test
    public void b1_refusedInviteCodeKeepsTheRowForAnotherTry() throws Exception {
        // a code the server refuses shows its error and leaves the row for another try; an accepted code hides it
        SettingActivity settings = openSettings("13800000001", "birds123");
        // A numeric code passes the local check and goes to the server, which refuses this one.
        exchangeInviteCode(settings, "424242");
        assertTrue(AppHost.waitFor(() -> "无效的邀请码".equals(toast()), 5000));
        assertEquals("row after a refused code", android.view.View.VISIBLE, settings.findViewById(R.id.mR).getVisibility());
        // The row's visibility is backed by this preference, which a refusal leaves at true.
        assertTrue(config().getBoolean(SettingActivity.KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY, true));

        // An accepted code both hides the row and stores false, so it stays hidden on later
        // visits.
        exchangeInviteCode(settings, "100002");
        assertTrue(AppHost.waitFor(() -> settings.findViewById(R.id.mR).getVisibility() == android.view.View.GONE, 5000));
        assertFalse(config().getBoolean(SettingActivity.KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY, true));
    }

    /**
     * Unlike click, the target is returned as an intent and not started, so its extras can be
     * checked without running that screen.
     */
    private static Intent clickIntent(Activity screen, int id) throws Exception {
        dropStarted();
        screen.findViewById(id).performClick();
        return AppHost.nextStarted(2000);
    }

    // ---- B2 about ----

    @Test
    public void b2_aboutShowsVersionAndOpensTheServicePage() throws Exception {
        // Each test signs in as this seeded user unless it needs the second account.
        SettingActivity settings = openSettings("13800000001", "birds123");
        Activity about = click(settings, R.id.mO);
        assertEquals(AboutActivity.class, about.getClass());
        // The version row joins a string resource and the app's version name with one space.
        assertTrue(AppHost.texts(about).contains(about.getString(R.string.G) + " " + "1.0.0"));
        dropStarted();
        about.findViewById(R.id.g).performClick();
        Intent web = AppHost.nextStarted(2000);
        assertEquals(com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The url extra arrives URL-encoded, so it is decoded before comparing with the asset
        // page.
        assertEquals("file:///android_asset/service.html", java.net.URLDecoder.decode(web.getStringExtra("url"), "UTF-8"));
    }

    // ---- B3 feedback ----

    @Test
    public void b3_feedbackChecksContentStoresItAndAwardsOnlyTheFirst() throws Exception {
        // The settings row and the feedback screen show the same label text.
        SettingActivity settings = openSettings("13800000001", "birds123");
        assertTrue(AppHost.texts(settings.findViewById(R.id.mS)).contains("给我们建议")); // the row names the screen it opens
        FeedbackActivity feedback = (FeedbackActivity) click(settings, R.id.mS);
        assertTrue(AppHost.texts(feedback).contains("给我们建议"));
        // Sending with no content gives a toast and keeps the screen open.
        feedback.findViewById(R.id.gu).performClick(); // nothing typed
        assertEquals("请输入反馈意见", toast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.ee)).setText("More owls please");
        ((EditText) feedback.findViewById(R.id.ed)).setText("13800000001");
        // With content and contact filled in, sending finishes the screen at once while the
        // request is still pending, hence the wait for its toast.
        feedback.findViewById(R.id.gu).performClick();
        assertTrue(feedback.isFinishing());
        assertTrue(AppHost.waitFor(() -> toast() != null && toast().contains("5枚小金币和10个经验值"), 3000)); // the award of the first feedback
        JsonObject stored = lastFeedback();
        // The stored entry uses the user id u1001 as its userName, not the mobile number.
        assertEquals("u1001", stored.get("userName").getAsString());
        assertEquals("More owls please", stored.get("content").getAsString());
        assertEquals("13800000001", stored.get("contact").getAsString());
        // The first feedback's award shows in the stored coin balance of 125, which the second
        // feedback leaves unchanged.
        assertEquals(125, host.server.state.user("u1001").get("coin").getAsInt());

        // a second feedback is stored without an award
        FeedbackActivity again = (FeedbackActivity) click(settings, R.id.mS);
        ((EditText) again.findViewById(R.id.ee)).setText("And herons");
        again.findViewById(R.id.gu).performClick();
        // Waits for the second entry itself, since nothing on screen signals that the request has
        // finished.
        assertTrue(AppHost.waitFor(() -> "And herons".equals(lastFeedback().get("content").getAsString()), 3000));
        assertEquals(125, host.server.state.user("u1001").get("coin").getAsInt());
    }

    private JsonObject lastFeedback() {
        // Locked because server threads append feedback while the test reads; throws if no
        // feedback has been stored.
        synchronized (host.server.state) {
            com.google.gson.JsonArray all = host.server.state.list("feedbacks");
            return all.get(all.size() - 1).getAsJsonObject();
        }
    }

    /**
     * Uses the second account, whose seeded data has an official reply waiting.
     */
    @Test
    public void b3_officialReplyFetchedOnLoginShownAndClosed() throws Exception {
        SettingActivity settings = openSettings("13800000002", "birds456");
        // With no reply fetched yet, the first visit shows no dialog.
        Activity first = click(settings, R.id.mS); // the feedback service starts listening for sign-ins
        assertNull(ShadowDialog.getLatestDialog());
        first.finish();
        // Signing in again now reaches the listener, which asks the server for the reply.
        AppHost.signIn("13800000002", "birds456");
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_get_official_feedback"), 3000));

        // The second visit shows the fetched reply in a dialog.
        click(settings, R.id.mS);
        android.app.Dialog reply = ShadowDialog.getLatestDialog();
        assertTrue(reply.isShowing());
        List<String> shown = AppHost.texts(reply.getWindow().getDecorView());
        assertTrue(shown.contains("官方回复"));
        assertTrue(shown.contains("Thanks! Smoother playback comes with the next version."));
        // Closing hides the dialog and tells the server, so the reply is not offered again.
        reply.findViewById(R.id.ji).performClick();
        assertFalse(reply.isShowing());
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_close_official_feedback"), 3000));

        // closed on the server: the next sign-in brings no reply, and the page opens without the dialog
        AppHost.signIn("13800000002", "birds456");
        // Waits until a fetch later than the close has been made; the result of the wait is not
        // asserted.
        AppHost.waitFor(() -> host.server.calls.lastIndexOf("wb_api_get_official_feedback")
                > host.server.calls.indexOf("wb_api_close_official_feedback"), 3000);
        // The page must open without adding any dialog to those shown so far.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(settings, R.id.mS);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds the dialog directly on the about screen, without going through settings.
     */
    @Test
    public void singleDialogButtonRunsTheListenerOfTheLabelItShows() throws Exception {
        // an id of 0 clears the positive label but stores a dismiss listener: the one button shows 知道了 and runs its listener
        Activity about = AppHost.start(new Intent(AppHost.app(), AboutActivity.class));
        final List<Integer> heard = new ArrayList<Integer>();
        com.dratevik.wildbirds.ui.widget.CustomDialog dialog = new com.dratevik.wildbirds.ui.widget.CustomDialog.Builder(about)
                .setPositiveButton(0, null).setNegativeButton(R.string.W, (d, which) -> heard.add(which)).create();
        dialog.show();
        assertEquals("知道了", ((android.widget.TextView) dialog.findViewById(R.id.jj)).getText().toString());
        dialog.findViewById(R.id.ji).performClick();
        // The negative listener gets BUTTON_NEGATIVE as its which value, although the button shows
        // the default label.
        assertEquals(java.util.Collections.singletonList(android.content.DialogInterface.BUTTON_NEGATIVE), heard);
    }

    // ---- B4 app update ----

    private JsonObject offerRelease(int flag) {
        // Edits the seed's release in place; flag 1 makes an optional update and flag 2 a forced
        // one, going by the tests.
        JsonObject release = host.server.state.seed.getAsJsonObject("release");
        release.addProperty("version", 2); // newer than the client's versionCode 1
        release.addProperty("upgradeFlag", flag);
        release.addProperty("introduction", "Owl calls and a faster feed");
        // The package is served by the test server, so it can be fetched over the loopback
        // network.
        release.addProperty("packageUrl", host.server.state.imageUrl("wildbirds-2.apk"));
        return release;
    }

    /**
     * Waits up to 5 s for a showing dialog, then checks it is the update offer by the release
     * text.
     */
    private static android.app.Dialog updateDialog(Activity main) throws InterruptedException {
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains("Owl calls and a faster feed"));
        return offer;
    }

    /**
     * The first part follows one update from offer to installer; the end checks that a second
     * offer reuses the file.
     */
    @Test
    public void b4_newerReleaseIsDownloadedThroughDownloadManagerAndInstalled() throws Exception {
        // Sets the offer before the main screen starts, so its upgrade check sees it.
        offerRelease(1);
        AppHost.signIn("13800000001", "birds123");
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Clears the queue so the search below finds the download service started by the dialog
        // button.
        dropStarted();
        updateDialog(main).findViewById(R.id.jN).performClick(); // download
        Intent download = nextService(UpdateService.class, 2000);
        assertEquals("ACTION_DOWNLOAD_INSTALL", download.getAction());
        // Handling the intent hands a request to DownloadManager and stores its id in the update
        // preferences.
        Robolectric.buildIntentService(UpdateService.class, download).create().handleIntent();

        // the system's download manager fetches the package and reports it done
        DownloadManager dm = (DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        // The stored id ties the request to the completion broadcast; -1 would mean no id was
        // stored.
        long id = AppHost.app().getSharedPreferences("update", Context.MODE_PRIVATE).getLong("update_preference_download_id", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(host.server.state.imageUrl("wildbirds-2.apk"), request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The shadow DownloadManager fetches nothing, so the test copies the package from the
        // request URL to the request's destination itself.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // Marked successful before the broadcasts, so a lookup by id finds a finished download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // another download's completion is not ours
        AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 7));
        // A completion with a different id starts no install within 300 ms.
        assertNull(nextService(UpdateService.class, 300));
        AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = nextService(UpdateService.class, 2000);
        assertEquals("ACTION_INSTALL", install.getAction());
        // The install service starts the system installer with an ACTION_VIEW intent for the
        // downloaded file.
        Robolectric.buildIntentService(UpdateService.class, install).create().handleIntent();
        Intent installer = AppHost.nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());

        // offered again later, the package already downloaded is installed at once, not fetched again
        Robolectric.buildIntentService(UpdateService.class, download).create().handleIntent();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(apk.getPath(), AppHost.nextStarted(2000).getData().getPath());
    }

    /**
     * The first start shows the seeded release is not offered; the second shows a refused forced
     * update closing the app.
     */
    @Test
    public void b4_forcedUpdateRefusedExitsAndNoNewerReleaseOffersNothing() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        Activity current = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Waits for the upgrade call itself, then idles so any answer would have shown its dialog.
        assertTrue(AppHost.waitFor(() -> host.server.calls.contains("wb_api_upgrade"), 5000));
        AppHost.idle();
        assertNull(ShadowDialog.getLatestDialog()); // the seeded release is not newer

        offerRelease(2);
        // A second main screen, started after the seed now offers a forced update.
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        android.app.Dialog offer = updateDialog(main);
        offer.findViewById(R.id.iT).performClick(); // cancel a forced update: the app exits
        assertTrue(main.isFinishing());
        // Refusing the forced update finishes the earlier main screen too, and no download service
        // is started.
        assertTrue(current.isFinishing());
        assertNull(nextService(UpdateService.class, 300));
    }

    // ---- B5 push ----

    private int calls(String apiName) {
        // Counts every call of this name, locked because server threads append to the list.
        int n = 0;
        synchronized (host.server.calls) {
            for (String c : host.server.calls) {
                n += c.equals(apiName) ? 1 : 0;
            }
        }
        return n;
    }

    /** One timer run, waiting until its push poll has been answered. */
    private void pollPush() throws InterruptedException {
        // The count before the run, so the wait below needs a new call and not one from an earlier
        // poll.
        int before = calls("wb_api_get_push_info");
        runTimer();
        assertTrue(AppHost.waitFor(() -> calls("wb_api_get_push_info") > before, 3000));
    }

    private void addPush(long id, int type, String actionUrl) {
        // A deep copy of the first seeded push keeps its other fields and leaves the seed
        // unchanged.
        JsonObject push = host.server.state.list("pushes").get(0).getAsJsonObject().deepCopy();
        push.addProperty("id", id);
        push.addProperty("type", type);
        push.addProperty("title", "Push " + id);
        push.addProperty("actionUrl", actionUrl);
        // Locked because the server's request threads read this list.
        synchronized (host.server.state) {
            host.server.state.list("pushes").add(push);
        }
    }

    @Test
    public void b5_pushBecomesANotificationOpeningItsPageOnlyOnce() throws Exception {
        // The first poll answers with the seeded push, which becomes a notification with its title
        // and text.
        pollPush();
        assertTrue(AppHost.waitFor(() -> notifications("Spring migration").size() == 1, 3000));
        List<Notification> shown = notifications("Spring migration");
        assertEquals("Cranes are back over the wetlands", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping goes through the deep link to the information page, which gets the push title as
        // its title extra.
        Intent page = tap(shown.get(0));
        assertEquals(com.dratevik.wildbirds.modules.information.InformationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Spring migration", page.getStringExtra("title"));

        // Polling the same push again must not add a second notification, as the final check
        // shows.
        pollPush(); // the same push again
        // a push of type 4, or one whose page the app does not know, shows nothing
        addPush(8, 4, "yeniao://deeplink.app.example/page/news?title=Push%208");
        pollPush();
        addPush(9, 1, "yeniao://deeplink.app.example/page/nowhere");
        pollPush();
        addPush(10, 1, "yeniao://deeplink.app.example/page/kol?title=Push%2010");
        pollPush();
        // The Push 10 notification comes after the polls for pushes 8 and 9, so once it shows,
        // those have been handled too.
        assertTrue(AppHost.waitFor(() -> notifications("Push 10").size() == 1, 3000)); // the polls before it are handled too
        assertEquals(1, notifications("Spring migration").size());
        assertEquals(0, notifications("Push 8").size() + notifications("Push 9").size());
    }

    // ---- B6 timer ----

    @Test
    public void b6_deamonSchedulesTheTimerWhoseAlarmRemindsOfCheckinAndUnread() throws Exception {
        // Noon local time is in the day, when the timer runs.
        localHour(12);
        AppHost.signIn("13800000001", "birds123"); // u1001 has 2 unread notifications and 1 unread letter
        initFlowOfANewProcess();
        // The init flow starts this service after 5 s, so the search allows 10 s.
        Intent deamon = nextService(DeamonService.class, 10000); // started by the init flow after 5 s
        assertNotNull(deamon);
        // Starting the service schedules the timer's alarm and, in the day, starts the timer at
        // once.
        Robolectric.buildService(DeamonService.class, deamon).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm wakes the device one hour from now, within a minute.
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, alarm.getTriggerAtMs(), 60 * 1000L);
        assertNotNull(nextService(TimerService.class, 1000)); // in the day it runs at once

        // the alarm fires: the receiver starts the timer service under a wake lock
        alarm.operation.send();
        AppHost.idle();
        assertNotNull(nextService(TimerService.class, 1000));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());

        // One run brings the unread reminder with the seeded counts, and a check-in reminder.
        runTimer();
        assertTrue(AppHost.waitFor(() -> notifications("消息提醒").size() == 1, 8000));
        assertEquals("您有2条通知, 1条消息未读", String.valueOf(notifications("消息提醒").get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The unread reminder opens the main screen on its profile tab.
        Intent my = tap(notifications("消息提醒").get(0));
        assertEquals(MainActivity.class.getName(), my.getComponent().getClassName());
        assertEquals(MainActivity.PAGE_PROFILE_INDEX, my.getIntExtra("fragIndex", -1));
        assertEquals(1, notifications("签到提醒").size());
        assertEquals(com.dratevik.wildbirds.modules.checkin.CheckinActivity.class.getName(),
                tap(notifications("签到提醒").get(0)).getComponent().getClassName());

        // a subscribed live that is still to start: one live reminder, replaced on the next run
        com.dratevik.wildbirds.modules.video.live.api.WbSubscribeLiveReq subscribe = new com.dratevik.wildbirds.modules.video.live.api.WbSubscribeLiveReq();
        subscribe.typeId = 3;
        new com.dratevik.wildbirds.core.connector.ApiHandler().syncRequest("subscribe",
                new com.dratevik.wildbirds.modules.video.live.api.AddSubscribeLiveHelper(subscribe));
        runTimer();
        assertTrue(AppHost.waitFor(() -> notifications("直播提醒").size() == 1, 8000));
        Notification live = notifications("直播提醒").get(0);
        assertEquals(com.dratevik.wildbirds.modules.video.live.LiveActivity.class.getName(), tap(live).getComponent().getClassName());
        // the reminder's id is stored with apply(): the next run cancels it once it is written
        assertTrue(AppHost.waitFor(() -> config().getInt("last_subscribe_live_notification_id", -1) != -1, 2000));
        runTimer();
        // Replaced means a new notification object under the same title, and still just one.
        assertTrue(AppHost.waitFor(() -> notifications("直播提醒").size() == 1 && notifications("直播提醒").get(0) != live, 8000));
    }

    @Test
    public void b6_atNightTheTimerOnlyWaitsForEightOClock() throws Exception {
        // 23:00 local time, outside the timer's day.
        localHour(23);
        Robolectric.buildService(DeamonService.class, new Intent(AppHost.app(), DeamonService.class)).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
        // The next alarm is at 08:00 the next day, 9 hours away within a minute.
        assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        assertEquals(9 * 3600 * 1000L, next.getTimeInMillis() - System.currentTimeMillis(), 60 * 1000L); // tomorrow
        // At night no timer run is started right away.
        assertNull(nextService(TimerService.class, 300));
    }

    @Test
    public void b6_checkinReminderOncePerDayNotAfterCheckinAndUnreadOnlyWithTheSwitchOn() throws Exception {
        // Noon local time, so every reminder depends only on the preferences below.
        localHour(12);
        AppHost.signIn("13800000001", "birds123");
        // Yesterday's date in the yyyyMMdd form used for the last reminder date.
        String yesterday = new java.text.SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 86400000L);
        // checked in today (CheckinActivity stores the time in ms): no reminder
        config().edit().putString("key_last_checkin_time", String.valueOf(System.currentTimeMillis()))
                .putBoolean(SettingActivity.KEY_MSG_NOTIFY_SWITCH, false).commit();
        runTimer();
        assertEquals(0, notifications("签到提醒").size());
        assertEquals(0, notifications("消息提醒").size()); // the settings switch is off

        // last checked in yesterday: reminded once today
        config().edit().putString("key_last_checkin_time", String.valueOf(System.currentTimeMillis() - 86400000L)).commit();
        // Two runs on the same day give a single check-in reminder.
        runTimer();
        runTimer();
        assertEquals(1, notifications("签到提醒").size());

        // reminded yesterday, switched off in the check-in page: none
        config().edit().putString("key_last_checkin_notify_time", yesterday).putBoolean("key_everyday_notify_checkin", false).commit();
        runTimer();
        assertEquals(1, notifications("签到提醒").size());
    }

    // ---- B7 customer chat ----

    @SuppressWarnings("unchecked")
    private static Object mq(String field) throws Exception {
        // Reads a private field of the chat library's manager singleton, which the tests check
        // instead of any visible state.
        Object manager = com.meiqia.core.MQManager.getInstance(AppHost.app());
        java.lang.reflect.Field f = manager.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(manager);
    }

    @Test
    public void b7_chatGetsTheSignedInUsersInfoAndClosesWithItsScreen() throws Exception {
        // The about screen is the first app screen started here, which registers the sign-in
        // listeners the chat info depends on.
        Activity about = AppHost.start(new Intent(AppHost.app(), AboutActivity.class)); // the app's first screen registers its sign-in listeners
        MqEntry.init(); // InitHelper's mqJob
        // Initialising the chat entry sets a client id before anyone signs in.
        assertNotNull(mq("clientId"));
        AppHost.signIn("13800000001", "birds123");
        AppHost.idle();
        // After sign-in the signed-in user's name, avatar and sex are handed to the chat client.
        java.util.Map<String, String> info = (java.util.Map<String, String>) mq("clientInfo");
        assertEquals("Heron", info.get("name"));
        assertEquals(host.server.state.imageUrl("face-u1001.png"), info.get("avatar"));
        assertNotNull(info.get("sex"));

        dropStarted();
        MqEntry.openConversation(about);
        Intent chat = AppHost.nextStarted(1000);
        assertEquals(CustomizedMQConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Creating and destroying the chat screen clears the client id and empties the client
        // info.
        Robolectric.buildActivity(CustomizedMQConversationActivity.class, chat).setup().destroy();
        assertNull(mq("clientId"));
        assertTrue(((java.util.Map<String, String>) mq("clientInfo")).isEmpty());
    }

    // ---- B8 crash log ----

    @Test
    public void b8_uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // The init flow starts crash reporting, seen as a start line under the CrashReport log
        // tag, and installs the app's crash handler.
        initFlowOfANewProcess();
        boolean buglyStarted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            buglyStarted |= item.msg.startsWith("crash report started");
        }
        assertTrue(buglyStarted);
        // An exception thrown on a separate thread goes to the default uncaught handler, which the
        // init flow has replaced.
        Thread crasher = new Thread(() -> {
            throw new IllegalStateException("owl overflow");
        }, "crasher");
        crasher.start();
        crasher.join();
        // Both log names carry the date and hour, built in the same form, yyyy_MM_dd_HH.
        String hour = new java.text.SimpleDateFormat("yyyy_MM_dd_HH").format(new java.util.Date());
        File dir = new File(Environment.getExternalStorageDirectory(), "wildbirds/log");
        String crash = new String(Files.readAllBytes(new File(dir, "crash_" + hour + ".log").toPath()), StandardCharsets.UTF_8);
        // The crash log holds the exception line and the app's version name.
        assertTrue(crash.contains("java.lang.IllegalStateException: owl overflow"));
        assertTrue(crash.contains("appInfo:versionName=1.0.0"));
        // A second file lists thread stack traces, including the crashing thread by name.
        String threads = new String(Files.readAllBytes(new File(dir, "stack_trace_element_" + hour + ".log").toPath()), StandardCharsets.UTF_8);
        assertTrue(threads.contains("Thread:crasher"));
    }

    // ---- B9 network change ----

    private static com.dratevik.wildbirds.ui.view.richview.WBListView listView(android.view.View v) {
        // Depth-first search of the view tree; the first match in child order wins, null if none.
        if (v instanceof com.dratevik.wildbirds.ui.view.richview.WBListView) {
            return (com.dratevik.wildbirds.ui.view.richview.WBListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                com.dratevik.wildbirds.ui.view.richview.WBListView found = listView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void b9_networkBackIsBroadcastAndAnEmptyListReloads() throws Exception {
        // Needed so a connectivity broadcast reaches the app's receiver.
        initFlowOfANewProcess(); // registers the app's NetworkReceiver
        AppHost.signIn("13800000001", "birds123");
        // Port 1 on the loopback address is not served, so the first load fails before reaching
        // the test server.
        com.dratevik.wildbirds.app.AppConfig.setHostList("[\"127.0.0.1:1\"]"); // the server can't be reached
        Activity notices = AppHost.start(new Intent(AppHost.app(), com.dratevik.wildbirds.modules.nofity.NotifyMsgListActivity.class));
        com.dratevik.wildbirds.ui.view.richview.WBListView list = listView(notices.getWindow().getDecorView());
        // The result of the wait is not asserted; the empty list and zero calls below show that
        // the load failed.
        AppHost.waitFor(() -> !list.getDataLogic().isLoading(), 3000);
        assertEquals(0, list.getDataLogic().getCount());
        assertEquals(0, calls("wb_api_get_notify_message_list"));

        final List<Boolean> heard = new ArrayList<Boolean>();
        // Records the network flag of every local network-change broadcast from here on.
        com.dratevik.wildbirds.app.broadcast.WBBroadcastManager.registerLocalReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getBooleanExtra("key_network_state", false));
            }
        }, new android.content.IntentFilter("action_network_changed"));
        // The real server host is restored before the network broadcast, so the reload can reach
        // it.
        com.dratevik.wildbirds.app.AppConfig.setHostList("[\"" + host.server.state.host + "\"]");
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network is back
        assertTrue(AppHost.waitFor(() -> !heard.isEmpty(), 2000));
        // Exactly one broadcast was heard, reporting the network as up.
        assertEquals(java.util.Collections.singletonList(true), heard);
        // The list was empty, so the network coming back makes it reload, and the server returns
        // two notices.
        assertTrue(AppHost.waitFor(() -> list.getDataLogic().getCount() == 2, 3000));
    }
}
