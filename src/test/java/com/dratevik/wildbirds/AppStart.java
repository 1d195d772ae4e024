package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.modules.guide.GuideActivity;
import com.dratevik.wildbirds.modules.login.LoginVideoActivity;
import com.dratevik.wildbirds.modules.splash.SplashActivity;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Dtest=AppStart): starts the replacement server, launches the manifest's
 * launcher with the app's own Application and follows the app from screen to screen, printing what each shows:
 * a first run (guide, sign-in, the five tabs), then a start when signed in (splash, main tabs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Activity show(Intent intent) throws Exception {
        assertNotNull("the app opened no screen", intent);
        Activity a = AppHost.start(intent);
        System.out.println("== " + a.getClass().getSimpleName() + ": " + AppHost.texts(a));
        return a;
    }

    @Test
    public void start() throws Exception {
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        AppHost.start(launch);

        // First run, signed out: the guide, then sign-in.
        Activity guide = show(AppHost.nextStarted(2000));
        assertEquals(GuideActivity.class, guide.getClass());
        guide.findViewById(R.id.gh).performClick();
        Activity login = show(AppHost.nextStarted(2000));
        assertEquals(LoginVideoActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.in)).setText("13800000001");
        ((EditText) login.findViewById(R.id.io)).setText("birds123");
        login.findViewById(R.id.im).performClick();

        Activity main = show(AppHost.nextStarted(10000));
        assertEquals(MainActivity.class, main.getClass());
        showTabs(main);

        // Next start, signed in: splash, then the main tabs.
        AppHost.start(launch);
        Activity splash = show(AppHost.nextStarted(2000));
        assertEquals(SplashActivity.class, splash.getClass());
        AppHost.advance(3000);
        Activity main2 = show(AppHost.nextStarted(2000));
        assertEquals(MainActivity.class, main2.getClass());
    }

    private static void showTabs(Activity main) throws Exception {
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        AppHost.dropStarted();
        for (int i = 0; i < 5; i++) { // Home, Forest, the issue slot, Video, Profile
            tabs.setCurrentTab(i);
            AppHost.waitFor(() -> false, 300);
            Intent opened = org.robolectric.Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
            if (opened != null) {
                System.out.println("== tab " + i + " opens " + opened.getComponent().getShortClassName());
            } else {
                System.out.println("== tab " + i + ": " + AppHost.texts(main.findViewById(R.id.fd)));
            }
        }
    }
}
