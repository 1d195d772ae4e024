/*
 * Sends one second-level order list request per click, using a no-argument helper and a fixed
 * string passed to a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.buy.order.GetSecondOrderListHelper;

/**
 * 获取二级订单列表
 * 
 *
 */
@UITestCase(title = "3.0", enabled = true)
public class GetSecondOrderListCase extends DefaultTestCase {


	@Override
	public String getName() {
		return "get second order list api";
	}

	@Override
	public void onClick(View v) {
		// No paging or filter is set here, so every click sends an identical request.
		GetSecondOrderListHelper helper = new GetSecondOrderListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetSecondOrderList", helper);
	}

}
