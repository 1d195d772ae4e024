/*
 * Test entry button that sends a cancel attention request for the same fixed user name the
 * attention case uses, so the two cases can be run as a pair.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.attention.CancelAttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;

@UITestCase(title="2.0", enabled = true)
public class CancelAttentionApiCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgAttentionReq req = new WbMsgAttentionReq();
        req.userName = "00000000-0000-0000-0000-000000000000";

        // Sent asynchronously under requestCancelAttention with no listener, so the outcome is not
        // shown here.
        CancelAttentionHelper helper = new CancelAttentionHelper(req);
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestCancelAttention", helper);

    }

    @Override
    public String getName() {
        return "cancel attention api test";
    }

}
