/*
 * Keeps the latest official reply to the logged-in user's feedback in step with login state. A
 * login_success broadcast starts a fetch, and any other login result clears the stored text. A
 * fetch runs only while logged in and not already fetching; its callback stores the reply and
 * broadcasts action_update_official_feedback when the text is non-blank. Closing clears the text
 * and tells the server. The login receiver is registered in the constructor and stays until
 * unregister is called.
 */
package com.dratevik.wildbirds.modules.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.feedback.CloseOfficialFeedbackHelper;
import com.dratevik.wildbirds.modules.common.api.feedback.GetOfficialFeedbackHelper;
import com.dratevik.wildbirds.modules.common.api.feedback.WbMsgOfficialFeedbackDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;

public class FeedbackManager {

    UserInfoManager userInfoManager;
    String officialContent;
    /**
     * Set before a fetch is sent and cleared in the callback, so overlapping fetchOfficialFeedback
     * calls send one request; if no callback arrives it stays true and later fetches are skipped.
     */
    boolean fetching;

    private OnDataReceivedListener officialDataListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int reqId, int errno, Object... data) {
            // Cleared first, whatever the result, so a failed request still allows the next fetch.
            fetching = false;

            if (reqId == 0) {
                // A reply that arrives after logout is dropped rather than stored.
                if (data != null && data.length > 0 && userInfoManager.isLoggedIn()) {
                    Object d = data[0];

                    if (d instanceof WbMsgOfficialFeedbackDO) {
                        WbMsgOfficialFeedbackDO wbMsgOfficialFeedbackDO = (WbMsgOfficialFeedbackDO) d;

                        // Stored even when blank, which replaces any earlier text; only non-blank
                        // text is broadcast.
                        officialContent = wbMsgOfficialFeedbackDO.content;

                        if (!StringUtil.isBlank(officialContent)) {
                            Intent intent = new Intent("action_update_official_feedback");

                            WBBroadcastManager.sendLocalBroadcast(intent);
                        }

                    }
                }
            }
        }
    };

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("login_success".equals(intent.getStringExtra("action"))) {
                FeedbackManager.this.fetchOfficialFeedback();
            } else {
                // Any login result other than success, including a missing extra, forgets the
                // stored reply.
                officialContent = null;
            }

        }

    };

    private Context context;
    private ApiHandler apiHandler;

    public FeedbackManager() {
        ServiceProxy proxy = ServiceProxyFactory.getBaseProxy();
        userInfoManager = (UserInfoManager) proxy.getService("user_info");

        context = WBApplication.getAppContext();
        apiHandler = new ApiHandler();

        WBBroadcastManager.registerLocalReceiver(loginReceiver, new IntentFilter("action_login"));
    }

    public String getOfficialContent() {
        return officialContent;
    }

    public void fetchOfficialFeedback() {
        if (!fetching && userInfoManager.isLoggedIn()) {
            fetching = true;

            GetOfficialFeedbackHelper helper = new GetOfficialFeedbackHelper();
            helper.setListener(officialDataListener);
            apiHandler.sendAsync("requestOfficialFeedback", helper);
        }
    }

    public void closeOfficialFeedback() {
        if (userInfoManager.isLoggedIn()) {
            officialContent = null;

            CloseOfficialFeedbackHelper helper = new CloseOfficialFeedbackHelper();
            // No listener is set, so the outcome of the close request is not observed; the local
            // copy was already cleared above.
            apiHandler.sendAsync("requestCloseOfficialFeedback", helper);
        }
    }

    public void unregister() {
        WBBroadcastManager.unregisterLocalReceiver(loginReceiver);
    }

}
