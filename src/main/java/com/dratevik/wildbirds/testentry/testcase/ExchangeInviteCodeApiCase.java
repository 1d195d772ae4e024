/*
 * Test entry button that submits a fixed invite code to the exchange invite code API.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.ExchangeInviteCodeHelper;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.WbMsgExchangeInviteCodeReq;

@UITestCase(title="2.0", enabled = true)
public class ExchangeInviteCodeApiCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgExchangeInviteCodeReq req = new WbMsgExchangeInviteCodeReq();
        // The code is a numeric field set to a hard-coded value, so every click submits the same
        // code.
        req.inviteCode = 7619689;

        ApiHandler apiHandler = new ApiHandler();
        // The helper wraps the request and is sent asynchronously under requestExchangeInviteCode,
        // with no listener to see the outcome.
        ExchangeInviteCodeHelper requestHelper = new ExchangeInviteCodeHelper(req);
        apiHandler.sendAsync("requestExchangeInviteCode", requestHelper);
    }

    @Override
    public String getName() {
        return "exchange invite code api test";
    }
}
