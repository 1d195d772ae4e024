/*
 * Test entry button that sends a fixed sample delivery name, mobile number and address to the fill
 * address info API.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.FillAddressInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgFillAddressInfoReq;

@UITestCase(title="2.0", enabled = true)
public class FillAddressApiCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        // Unlike the add address request, this one takes the address as a single text field, and
        // no region ids are set here.
        WbMsgFillAddressInfoReq req = new WbMsgFillAddressInfoReq();
        req.deliveryName = "张三";
        req.deliveryMobile = "13800000000";
        req.deliveryAddress = "示例市示例小区";

        // Sent asynchronously with no listener, so the result is not checked.
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestFillAddressInfo", new FillAddressInfoHelper(req));
    }

    @Override
    public String getName() {
        return "fill address api test";
    }

}
