/*
 * Builds a share request with fixed field values, wraps it in a ShareSnsHelper and hands it to a
 * new ApiHandler under the operation name requestShareSns, so each tap of the test entry fires one
 * asynchronous share call.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.share.ShareSnsHelper;
import com.dratevik.wildbirds.modules.common.api.share.WbMsgShareSnsReq;

/**
 * @Description: 第三方分享api
 *
 */
@UITestCase(title = "2.0", enabled = true)
public class ShareSnsApiCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        // A fresh request is built on every click, so no field values carry over between taps.
        WbMsgShareSnsReq req = new WbMsgShareSnsReq();
        req.shareFlag = 0;
        req.type = 1;
        req.typeId = 137;
        req.channelId = 1;
        ApiHandler apiHandler = new ApiHandler();
        ShareSnsHelper helper = new ShareSnsHelper(req);
        apiHandler.sendAsync("requestShareSns", helper);
    }

    @Override
    public String getName() {
        return "share sns api test";
    }
}
