/*
 * Clicking the entry sends one asynchronous user business-info request through a new ApiHandler
 * and the helper that wraps the request object.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.GetUserBusinessInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserBusinessInfoReq;

@UITestCase(title = "api测试", enabled = true)
public class GetUserBusinessInfoCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		// No fields are set, so the request goes out with whatever defaults
		// WbMsgUserBusinessInfoReq has on construction.
		WbMsgUserBusinessInfoReq req = new WbMsgUserBusinessInfoReq();
		new ApiHandler().sendAsync("requestUserBusinessInfo", new GetUserBusinessInfoHelper(req));
	}

	@Override
	public String getName() {
		return "获取收藏点赞状态api";
	}

}
