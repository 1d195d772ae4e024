/*
 * Looks up cargo info for one hard-coded order on click: the order id string is put in a request
 * body, the body goes to the helper's constructor, and the helper is sent through a fresh
 * ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.GetOrderCargoInfoHelper;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgGetOrderCargoInfoReq;

/**
 * 拉取订单货单详情网络请求的ui测试用例封装
 * 
 */
@UITestCase(title = "3.1", enabled = true)
public class GetOrderCargoInfoCase extends DefaultTestCase {


	@Override
	public String getName() {
		return "get order cargo info api";
	}

	@Override
	public void onClick(View v) {
		// The order id is a literal; change it here to query a different order.
		String orderUuid = "846258391445062";
		WbMsgGetOrderCargoInfoReq req = new WbMsgGetOrderCargoInfoReq();
		req.orderUuid = orderUuid;
    	
    	// The request is fully filled before being handed over at construction.
    	GetOrderCargoInfoHelper helper = new GetOrderCargoInfoHelper(req);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetOrderCargoInfoHelper", helper);

	}

}
