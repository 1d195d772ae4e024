/*
 * Receives the fill-address reply; on status 0 it writes the sent values into the cached login
 * info, saves it and broadcasts a user-info change, then shows the outcome on the UI thread.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.content.Intent;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.utils.StringUtil;

/** 监听包返回 */
class FillAddressDataListener implements OnDataReceivedListener {

    final FillAddressActivity activity;

    FillAddressDataListener(FillAddressActivity fillAddressActivity) {
        activity = fillAddressActivity;
    }

    @Override
    public void onDataReceived(int status, int requestId, Object... array) {
        // Status 0 means success; the cache is still left alone if any sent value is empty or the
        // manager is missing.
        if (status == 0 && activity.mUserInfoManager != null
                && !StringUtil.isEmpty(activity.mModifiedAddressee)
                && !StringUtil.isEmpty(activity.mModifiedAddress)
                && !StringUtil.isEmpty(activity.mModifiedMobile)) {
            WbMsgLoginDO userInfo = activity.mUserInfoManager.getLoginInfo();
            if (userInfo != null) {
                userInfo.deliveryName = activity.mModifiedAddressee;
                userInfo.deliveryAddress = activity.mModifiedAddress;
                userInfo.deliveryMobile = activity.mModifiedMobile;
                activity.mUserInfoManager.saveLoginInfo(userInfo);
                WBBroadcastManager.sendBroadcast(new Intent("action_modify_user_info"));
            }
        }

        // The result runnable is skipped once the activity is finishing, so no toast or finish
        // runs on a closing page; the cache update above still happens.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new FillAddressResultRunnable(this, status));
        }
    }

}
