/*
 * Starts a WeChat login on tap. It gets the shared WXEntry, registers it with the app id from
 * WBShareConstants, then sends an auth request carrying a fixed string.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.common.share.WBShareConstants;
import com.dratevik.wildbirds.modules.common.share.wechat.WXEntry;

/**
 * @Description: 微信相关测试
 *
 */
@UITestCase(title = "2.0", enabled = true)
public class WXLogicCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        WXEntry wxEntry = WXEntry.getInstance();
        // register is called again on every tap, always before sendAuth.
        wxEntry.register(context, WBShareConstants.getWxAppId());
        wxEntry.sendAuth("yenaio_android_wx_login");
    }

    @Override
    public String getName() {
        return "wechat login test";
    }
}
