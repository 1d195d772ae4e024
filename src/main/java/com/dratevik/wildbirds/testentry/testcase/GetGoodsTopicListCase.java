/*
 * Sends one goods-topic list request per click by giving a no-argument helper and a fixed string
 * to a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.goods.topic.GetGoodsTopicListHelper;

@UITestCase(title = "3.1", enabled = true)
public class GetGoodsTopicListCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get goods topic list case";
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new helper, so no request state is reused from an earlier click.
		GetGoodsTopicListHelper helper = new GetGoodsTopicListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetGoodsTopicListHelper", helper);
	}

}
