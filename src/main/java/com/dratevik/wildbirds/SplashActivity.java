/*
 * Shows a splash screen, then after a delay opens the main screen or the login flow. onCreate asks
 * the "temp_splash" service for an image path. If that path names an existing regular file, the
 * image replaces the default layout and the delay grows from 1500 to 2500 ms. A delayed MSG_OK
 * sent through the handler then runs gotoMain, which checks the login state and finishes this
 * activity.
 */
package com.dratevik.wildbirds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.utils.StringUtil;

import java.io.File;

/**
 * 应用启动界面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Passed to LoginEntry.startLoginFrom to mark that login was opened from this screen.
     */
    public static final String FROM_SPLASH = "from_splash";

    /** 从splash页面跳转时消息 */
    private static final int MSG_OK = 1024;
    /** 默认显示时长 **/
    private static final int DEFAULT_DURATION = 1500;
    /**
     * Used instead of DEFAULT_DURATION only when a splash image file is actually shown.
     */
    private static final int IMG_DURATION = 2500;

    /** 屏幕显示时长 **/
    private int showDuration = DEFAULT_DURATION;

    private View mDefaultSplashImgLayout;
    private ImageView mSplashIv;

    // 异步界面跳转handler
    private SafeHandler mHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OK:
                    gotoMain();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mDefaultSplashImgLayout = findViewById(R.id.splash_default_img_layout);
        mSplashIv = (ImageView) findViewById(R.id.splash_iv);

        SplashManager sm = (SplashManager) ServiceProxyFactory.getBaseProxy()
                .getService("temp_splash");
        String path = sm.getImgPath();

        // An empty path keeps the default layout and 1500 ms. So does a path to a missing file or
        // a directory, because isFile is false for those.
        if(!StringUtil.isEmpty(path)) {
            File file = new File(path);
            if(file.exists() && file.isFile()) {
                showDuration = IMG_DURATION;
                mDefaultSplashImgLayout.setVisibility(View.GONE);
                mSplashIv.setVisibility(View.VISIBLE);

                mSplashIv.setImageURI(Uri.fromFile(file));
            }
        }

        // Scheduled last so the delay already reflects whether the image branch set 2500 ms.
        gotoActivity(showDuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.destroy();
    }

    /**
     * 进入跳转的Activity逻辑
     * @param duration 延迟跳转的时长（毫秒）
     */
    private void gotoActivity(int duration) {
        Message msg = new Message();
        msg.what = MSG_OK;

        mHandler.sendMessageDelayed(msg, duration);
    }

    /**
     * 退出界面
     * <p/>
     * 已登录时进入主界面，否则进入登录页面
     */
    final void gotoMain() {
        // Login state is read when the delay ends, not in onCreate, so a change during the splash
        // is still seen.
        UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        if (userInfoManager.isLoggedIn()) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Both branches finish this activity, so going back from the next screen never returns
            // to the splash.
            finish();
        } else {
            LoginEntry.startLoginFrom(SplashActivity.this, FROM_SPLASH);
            finish();
        }
    }
}
