/*
 * Shows the default splash layout, or an operations image when SplashManager returns a path to an
 * existing file. After a delay it sends MSG_OK to a handler, whose callback calls gotoMain. The
 * delay is 1500 ms for the default layout and 2500 ms when the image replaces it. The handler is
 * destroyed in onDestroy, after the base class saves the version code.
 */
package com.dratevik.wildbirds.modules.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.StringUtil;

import java.io.File;

/**
 * <p/>
 * Desc：默认的splash界面
 * <p/>
 */
public class SplashActivity extends BaseSplashActivity {

    private static final int DEFAULT_DURATION = 1500; // default splash show time in ms
    private static final int IMG_DURATION = 2500; // splash img show time in ms
    private static final int MSG_OK = 1024;

    private View mDefaultSplashImgLayout;
    private ImageView mSplashIv;
    private ImageView mFirstPublishIv;
    /**
     * Starts at the default delay and is raised to IMG_DURATION only when onCreate finds a usable
     * image file.
     */
    private int showDuration = DEFAULT_DURATION;

    // handler used to jump to target activity
    private SafeHandler mHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only MSG_OK leads anywhere; other message codes are ignored.
            switch (msg.what) {
                case MSG_OK:
                    // jump to other activity
                    gotoMain();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    public static void gotoPage(Context context) {
        // A null context is ignored rather than causing an exception.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mDefaultSplashImgLayout = findViewById(R.id.splash_default_img_layout);
        mSplashIv = (ImageView) findViewById(R.id.splash_iv);
        mFirstPublishIv = (ImageView) findViewById(R.id.first_publish_iv);

        // 若有运营splash启动图，则取出并显示，然后跳转主界面；否则直接跳转主界面。
        SplashManager mgr = (SplashManager) ServiceProxyFactory.getBaseProxy().getProxy("temp_splash");
        String imgPath = mgr.getImgPath();
        // A blank path or a missing file keeps the default layout visible and the 1500 ms delay.
        if (!StringUtil.isBlank(imgPath)) {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                showDuration = IMG_DURATION;
                mDefaultSplashImgLayout.setVisibility(View.GONE);
                mSplashIv.setVisibility(View.VISIBLE);
                mSplashIv.setImageURI(Uri.fromFile(file));
            }
        }
        gotoActivity(showDuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.destroy();
    }

    /**
     * 经过设定的延时后，跳转界面
     *
     * @param duration 间隔时间，毫秒数
     */
    private void gotoActivity(int duration) {
        // One MSG_OK is queued per onCreate; when it arrives, handleMessage calls gotoMain, which
        // finishes this activity.
        Message msg = new Message();
        msg.what = MSG_OK;
        mHandler.sendMessageDelayed(msg, duration);
    }
}
