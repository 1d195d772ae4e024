/*
 * Wraps the Meiqia customer-service SDK in static methods that share one initialized flag. init
 * starts the SDK asynchronously, and its callback sets the flag. updateUserInfo, openConversation
 * and release each do nothing until that success callback has run. The conversation screen opened
 * here calls release when it is destroyed, so init must run before any of the other calls.
 */
package com.dratevik.wildbirds.modules.mq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;

import java.util.HashMap;
import java.util.Map;

public class MqEntry {

    private static Context appContext = WBApplication.getAppContext();
    /**
     * Written only by the init callbacks and read by every other method as the gate for SDK calls.
     */
    static boolean initialized = false;

    public static void init() {
        // The result arrives later through the callback, so the flag stays false until success,
        // and a failure sets it back to false.
        MQManager.init(appContext, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {

            @Override
            public void onSuccess(String s) {
                initialized = true;
            }

            @Override
            public void onFailure(final int code, final String message) {
                initialized = false;
            }
        });

        // Debug mode is set right after init is requested, without waiting for the callback.
        MQManager.setDebugMode(AppConfig.getBooleanResource(R.bool.l));
    }

    /**
     * 上传已登录用户的信息，未初始化或 loginInfo 为 null 时不做处理
     */
    public static void updateUserInfo(WbMsgLoginDO loginInfo) {
        if (initialized && loginInfo != null) {
            // Only nickname, avatar URL and gender are sent, under the keys name, avatar and sex.
            Map<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("name", loginInfo.nickName);
            userInfo.put("avatar", loginInfo.facePicUrl);
            userInfo.put("sex", loginInfo.getGender());

            // Both callbacks are empty, so the outcome of the upload is ignored.
            MQManager.getInstance(appContext).setClientInfo(userInfo, new OnClientInfoCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }

    /**
     * 打开美洽客服的对话窗口。
     */
    public static void openConversation(Activity activity) {
        // Returns quietly before a successful init or without an activity, so the caller gets no
        // feedback that nothing opened.
        if (!initialized || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, CustomizedMQConversationActivity.class);
        activity.startActivity(intent);
    }

    public static void release() {
        // Skipped unless init succeeded; the flag is not cleared here.
        if (initialized) {
            MQManager.getInstance(appContext).closeMeiqiaService();
        }
    }
}
