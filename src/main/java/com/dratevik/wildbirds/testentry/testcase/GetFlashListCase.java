/*
 * Sends one flash-list request on each click, pairing a no-argument helper with a fixed string in
 * a fresh ApiHandler's sendAsync.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.goods.flash.GetFlashListHelper;

/**
 * 获取秒杀列表
 *
 */
@UITestCase(title = "3.0", enabled = true)
public class GetFlashListCase extends DefaultTestCase {

	@Override
	public String getName() {
		return "get flash list api";
	}

	@Override
	public void onClick(View v) {
		// Paging or filters cannot be chosen from here, since the helper is built without
		// parameters.
		GetFlashListHelper helper = new GetFlashListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetFlashList", helper);
	}

}
