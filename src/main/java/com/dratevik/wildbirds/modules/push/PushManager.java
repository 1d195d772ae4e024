/*
 * Fetches a push message from the server and, when it is well formed, openable and not yet shown,
 * posts a system notification that opens its action URL. requestPushInfo sends an async request,
 * and its listener passes a successful result on to handlePushInfo. The private preferences file
 * "push_info" records the ids already shown, so a positive id produces at most one notification
 * even across restarts.
 */
package com.dratevik.wildbirds.modules.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.WbNotification;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.push.GetPushInfoHelper;
import com.dratevik.wildbirds.modules.common.api.push.WbMsgPushInfoDO;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * push功能管理类
 */
public class PushManager {
    /**
     * Joined with the push id to form the preference key; for example, id 57 gives
     * "key_push_info57".
     */
    private static final String KEY_PUSH_INFO_PREFIX = "key_push_info";

    private Context context = WBApplication.getAppContext();
    private SharedPreferences pushInfoPrefs = context.getSharedPreferences("push_info", Context.MODE_PRIVATE);

    /**
     * 请求push消息
     */
    public void requestPushInfo() {
        GetPushInfoHelper helper = new GetPushInfoHelper();
        helper.setListener(pushListener);
        new ApiHandler().sendAsync("requestPushInfo", helper);
    }

    /**
     * 请求到push消息后的监听
     */
    private OnDataReceivedListener pushListener = new OnDataReceivedListener() {
        // Handling goes on only when the error code is zero and the first parameter is a
        // WbMsgPushInfoDO. Any other result is dropped without notice.
        @Override
        public void onDataReceived(int errCode, int errDesc, Object... params) {
            // 有可能成功，也有可能没有数据
            if (errCode == 0 && params != null && params.length > 0) {
                if (params[0] instanceof WbMsgPushInfoDO) {
                    WbMsgPushInfoDO pushInfo = (WbMsgPushInfoDO) params[0];
                    // 处理
                    handlePushInfo(pushInfo);
                }
            }
        }
    };

    /**
     * 处理服务器返回的push消息
     */
    final void handlePushInfo(WbMsgPushInfoDO pushInfo) {
        // 检查格式正确与否
        if (!(pushInfo != null && pushInfo.type != 4 && !StringUtil.isBlank(pushInfo.actionUrl))) {
            // Stops for a null message, a message of type 4, or a blank action URL.
            return;
        }
        // canOpen becomes false only when the locator reports that the URL was not found.
        boolean canOpen = true;
        // 检查url能否跳转
        try {
            // If getting the locator or resolving the URL fails in any way, handling ends and no
            // notification is shown.
            IResourceLocator proxyResLocator = (IResourceLocator) ServiceProxyFactory
                    .getProxy("proxy_resource_locator")
                    .getService("service_resource_locator");
            canOpen = proxyResLocator.locate(pushInfo.actionUrl, false, null).found;
        } catch (Throwable e) {
            return;
        }
        if (!canOpen) {
            return;
        }

        // 检查是否应该展示
        long resultId = pushInfoPrefs.getLong(KEY_PUSH_INFO_PREFIX + pushInfo.id, -1);
        // The stored value is the id itself, and -1 means absent. So an id of zero or below always
        // reads as unseen and is shown every time it arrives.
        if (resultId <= 0) {
            // 将id存本地，防止重复展示
            SharedPreferences.Editor editor = pushInfoPrefs.edit();
            // The id is recorded before the notification is built, so a repeat of the same message
            // that arrives later finds it and is skipped.
            editor.putLong(KEY_PUSH_INFO_PREFIX + pushInfo.id, pushInfo.id);
            SharedPreferencesBridge.applyEditor(editor);

            // 展示push
            Intent turnIntent = new Intent(Intent.ACTION_VIEW);
            turnIntent.setData(Uri.parse(pushInfo.actionUrl));
            turnIntent.putExtra("key_from", "push");
            turnIntent.putExtra("key_title", pushInfo.title);
            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task and clears
            // whatever that task held.
            turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The title is passed for both of the first two arguments.
            new WbNotification().showNotification(pushInfo.title, pushInfo.title, pushInfo.content, turnIntent);
        }
    }
}
