/*
 * Sends one flash-item request on each click by passing a default helper and a fixed string to a
 * new ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.goods.flash.GetFlashHelper;

/**
 * 获取秒杀项目
 *
 */
@UITestCase(title = "3.0", enabled = true)
public class GetFlashCase extends DefaultTestCase{
	@Override
	public String getName() {
		return "get flash item api";
	}

	@Override
	public void onClick(View v) {
		// Nothing is set on the helper, so this case cannot pick which item is requested.
		GetFlashHelper helper = new GetFlashHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetFlash", helper);
	}

}
