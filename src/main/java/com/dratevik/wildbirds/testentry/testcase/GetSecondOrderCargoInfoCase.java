/*
 * Queries cargo info for one hard-coded second-level order on click: the id is placed in the
 * request's secondOrderUuid field, the request goes to the helper's constructor, and the helper is
 * sent through a new ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.GetSecondOrderCargoInfoHelper;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgGetSecondOrderCargoInfoReq;

/**
 * 拉取二级订单货单详情网络请求的ui测试用例封装
 * 
 */
@UITestCase(title = "3.1", enabled = true)
public class GetSecondOrderCargoInfoCase extends DefaultTestCase {


	@Override
	public String getName() {
		return "get second order cargo info api";
	}

	@Override
	public void onClick(View v) {
		// The local is named orderUuid but is stored in secondOrderUuid below; edit this literal
		// to query another order.
		String orderUuid = "S723662441481446";
		WbMsgGetSecondOrderCargoInfoReq req = new WbMsgGetSecondOrderCargoInfoReq();
		req.secondOrderUuid = orderUuid;
    	
    	// The request must already carry the id when the helper is built.
    	GetSecondOrderCargoInfoHelper helper = new GetSecondOrderCargoInfoHelper(req);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetSecondOrderCargoInfoHelper", helper);

	}

}
