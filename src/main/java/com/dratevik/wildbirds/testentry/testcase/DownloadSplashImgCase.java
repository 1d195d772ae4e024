/*
 * Test entry button that asks the splash manager to prepare an image splash from a fixed image
 * path on a randomly picked host.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.modules.splash.SplashManager;

@UITestCase(title="第一组测试", enabled = true)
public class DownloadSplashImgCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        SplashManager splashManager = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
        // The last two arguments are the current time and the current time plus 60000 ms (1 * 60 *
        // 1000), both in milliseconds. The service is fetched by the name temp_splash and cast to
        // SplashManager.
        splashManager.prepareSplash(SplashManager.SplashType.IMG, AppConfig.getRandomHost() + "/img/wzqxs_130822/002.jpg", "jpg", System.currentTimeMillis(), System.currentTimeMillis() + (1 * 60 * 1000));
    }

    @Override
    public String getName() {
        return "Splash img download";
    }

}
