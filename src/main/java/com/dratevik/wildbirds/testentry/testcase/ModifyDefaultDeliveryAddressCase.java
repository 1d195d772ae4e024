/*
 * Clicking the entry sends one asynchronous request to make a delivery address the default,
 * through a new ApiHandler and the matching helper.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.info.address.ModifyDefaultDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgModifyDefaultDeliveryAddressReq;

/**
 * 修改默认地址
 */
@UITestCase(title = "3.1", enabled = true)
public class ModifyDefaultDeliveryAddressCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {

		WbMsgModifyDefaultDeliveryAddressReq req = new WbMsgModifyDefaultDeliveryAddressReq();
		// Only the id is set, to 0, and every other field of the request keeps its default value.
		req.id = 0;

		new ApiHandler().sendAsync("requestModifyDefaultDeliveryAddressHelper",
				new ModifyDefaultDeliveryAddressHelper(req));
	}

	@Override
	public String getName() {
		return "modify default delivery address api";
	}

}
