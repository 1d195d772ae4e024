/*
 * Test entry button that sends an attention request for one fixed user name when clicked.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;

@UITestCase(title="2.0", enabled = true)
public class AttentionApiCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgAttentionReq req = new WbMsgAttentionReq();
        req.userName = "00000000-0000-0000-0000-000000000000";

        // Each click builds a fresh handler and sends the request asynchronously. With no
        // listener, success or failure is not reported back to this screen.
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestAttention", new AttentionHelper(req));
    }

    @Override
    public String getName() {
        return "attention api test";
    }

}
