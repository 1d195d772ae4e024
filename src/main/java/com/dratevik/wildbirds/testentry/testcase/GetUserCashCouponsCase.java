/*
 * Clicking the entry sends one asynchronous cash-coupon request for the user through a new
 * ApiHandler. The helper takes no request object, so nothing about the request is set in this
 * class.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.buy.coupons.GetUserCashCouponsHelper;

/**
 * 获取用户优惠券
 */
@UITestCase(title = "3.1", enabled = true)
public class GetUserCashCouponsCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		new ApiHandler().sendAsync("requestGetUserCashCouponsHelper", new GetUserCashCouponsHelper());
	}

	@Override
	public String getName() {
		return "get user cash coupons api";
	}

}
