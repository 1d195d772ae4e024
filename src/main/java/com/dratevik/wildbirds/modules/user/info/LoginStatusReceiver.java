/*
 * Reacts to the login broadcast: an "action" extra of login_success reloads the fields from the
 * new login info, otherwise a true isCancel extra closes the page, and any other intent is
 * ignored.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听登录成功后刷新个人信息UI
 * 
 */
class LoginStatusReceiver extends BroadcastReceiver {

    final FillAddressActivity activity;

    LoginStatusReceiver(FillAddressActivity fillAddressActivity) {
        activity = fillAddressActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isCancel = intent.getBooleanExtra("isCancel", false);
        String action = intent.getStringExtra("action");
        if ("login_success".equals(action)) {
            activity.updateViewData();
        } else if (isCancel) {
            activity.finish();
        }
    }

}
