package com.dratevik.wildbirds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.stubserver.State;
import com.dratevik.wildbirds.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: a replacement server on 127.0.0.1 that the app is pointed at the way
 * its server list answer points it (AppConfig.setHostList), starting the activities the app asks for,
 * letting the app's background threads and main looper run, and reading what a screen shows.
 */
public class AppHost {

    public final StubServer server;

    public AppHost(int port) throws Exception {
        server = new StubServer(State.seeded());
        int bound = server.start(port);
        AppConfig.setHostList("[\"127.0.0.1:" + bound + "\"]");
    }

    /** Signs in through the app's own login helper, as the sign-in screen does. */
    public static void signIn(String mobile, String password) {
        com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginReq req = new com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginReq();
        req.type = 1;
        req.areaCode = "+86";
        req.mobile = mobile;
        req.password = password;
        new com.dratevik.wildbirds.core.connector.ApiHandler().syncRequest("login",
                new com.dratevik.wildbirds.modules.common.api.login.LoginHelper(req));
    }

    public void stop() {
        server.stop();
        reset();
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's static state: after a test, drop the
     * screens it left on the app's stack and the local broadcast receivers its Application registered.
     */
    public static void reset() {
        com.dratevik.wildbirds.app.WBActivityManager.finishAll();
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the WeChat entry keeps its API, bound to the Application that made it
            java.lang.reflect.Field wx = com.dratevik.wildbirds.modules.common.share.wechat.WXEntry.class.getDeclaredField("instance");
            wx.setAccessible(true);
            wx.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity for an intent the app built, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // a touch screen: a list does not take focus back on every layout pass
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /** Waits until the server has had no call for a while: the app's requests in flight have arrived. */
    public void settle() throws InterruptedException {
        int calls;
        do {
            calls = server.calls.size();
            waitFor(() -> false, 300);
        } while (calls != server.calls.size());
    }

    /** Drops the screens the app started on the way here, so that nextStarted sees the next one. */
    public static void dropStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started on the way here
        }
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Runs what the main looper has queued now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work and the main looper run until cond holds, up to twice timeoutMs of real time (room for
     * a slow or busy machine).
     */
    public static boolean waitFor(java.util.function.BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + 2 * timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return cond.getAsBoolean();
    }

    /** Advances the main looper's clock, running what falls due (delayed posts, timers). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The next activity the app started, waiting for background work up to timeoutMs. */
    public static Intent nextStarted(long timeoutMs) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** The texts a screen shows: every shown TextView's non-empty text, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
