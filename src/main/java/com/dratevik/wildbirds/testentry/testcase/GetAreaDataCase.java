/*
 * Test entry button that requests area data, sending a fixed config key and config value.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.GetAreaDataHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgGetAreaDataReq;

@UITestCase(title="3.1", enabled = true)
public class GetAreaDataCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgGetAreaDataReq req = new WbMsgGetAreaDataReq();
        req.configKey = "areaData";
        // Both the key and the value are fixed strings, so each click sends the same lookup.
        req.configValue = "0";

        // Sent asynchronously under requestGetAreaDataHelper with no listener, so the returned
        // data is not used here.
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetAreaDataHelper", new GetAreaDataHelper(req));
    }

    @Override
    public String getName() {
        return "get area data case";
    }

}
