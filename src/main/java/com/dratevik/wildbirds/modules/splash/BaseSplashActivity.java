/*
 * Shared base for the splash screens: subclasses call gotoMain to send the user to MainActivity or
 * to login, depending on the user_info proxy's login state, or call gotoDefaultSplash to fall back
 * to the image splash. Every exit path calls finish, so the splash screen is removed from the back
 * stack. When destroyed, it saves the current version code.
 */
package com.dratevik.wildbirds.modules.splash;

import android.content.Intent;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.app.SpUpdate;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.Utils;

/**
 * <p/>
 * Desc：splash界面的基类
 * <p/>
 */
public class BaseSplashActivity extends BaseActivity {

    /**
     * Passed to LoginEntry as the source tag when gotoMain finds no logged-in user.
     */
    public static final String FROM_SPLASH = "from_splash";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // on destroy，保存version code信息
        SpUpdate.saveVersionCode(Utils.getVersionCode());
    }

    protected void gotoMain() {
        UserInfoManager mgr = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        boolean loggedin = mgr.isLoggedIn();
        if (loggedin) {
            // start home activity
            Intent intent = new Intent(BaseSplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 跳到登录页面
            LoginEntry.startLoginFrom(BaseSplashActivity.this, FROM_SPLASH);
            finish();
        }
    }

    protected void gotoDefaultSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        this.finish();
    }
}
