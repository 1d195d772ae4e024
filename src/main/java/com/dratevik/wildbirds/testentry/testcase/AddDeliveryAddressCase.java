/*
 * Test entry button that submits a fixed delivery address through the add delivery address API
 * when clicked.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.AddDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgAddModifyAddressReq;

@UITestCase(title="3.1", enabled = true)
public class AddDeliveryAddressCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        // Every field is a hard-coded sample value, so repeated clicks submit identical requests.
        WbMsgAddModifyAddressReq req = new WbMsgAddModifyAddressReq();
        req.deliveryName = "Hello";
        req.deliveryMobile = "13800000000";
        req.detailAddress = "示例路示例小区";
        req.idCard = "000000000000000000";
        req.provinceId = "110000";
        req.cityId = "110100";
        req.areaId = "110101";


        // Each click creates a new handler and sends the request asynchronously under the name
        // reqAddDeliveryAddressHelper. No listener is passed, so the response is not inspected
        // here.
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("reqAddDeliveryAddressHelper", new AddDeliveryAddressHelper(req));
    }

    @Override
    public String getName() {
        return "add delivery address api";
    }

}
