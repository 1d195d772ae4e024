/*
 * Clicking the entry sends one asynchronous modify-delivery-address request filled entirely with
 * fixed sample values.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.ModifyDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgAddModifyAddressReq;

/**
 * 修改收货地址
 */
@UITestCase(title = "3.1", enabled = true)
public class ModifyDeliveryAddressCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		WbMsgAddModifyAddressReq req = new WbMsgAddModifyAddressReq();
		// All fields are hard-coded: id 0, a recipient name, a mobile number, street text, an
		// id-card number, and province, city and area ids held as strings. Editing these changes
		// what every click sends.
		req.id = 0;
		req.deliveryName = "Hello";
		req.deliveryMobile = "13000000000";
		req.detailAddress = "示例街道";
		req.idCard = "110101199001010000";
		req.provinceId = "110000";
		req.cityId = "110100";
		req.areaId = "110101";

		new ApiHandler().sendAsync("requestModifyDeliveryAddressHelper", new ModifyDeliveryAddressHelper(req));
	}

	@Override
	public String getName() {
		return "modify delivery address api";
	}

}
