/*
 * Test entry button that asks the delete delivery address API to remove the address record with a
 * hard-coded id.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.DelDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgDelDeliveryAddressReq;

@UITestCase(title="3.1", enabled = true)
public class DelDeliveryAddressCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgDelDeliveryAddressReq req = new WbMsgDelDeliveryAddressReq();
        // The id is fixed at 17, so every click targets the same record, whatever addresses
        // currently exist.
        req.id = 17;

        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestDelDeliveryAddressHelper", new DelDeliveryAddressHelper(req));
    }

    @Override
    public String getName() {
        return "del delivery address api";
    }

}
