/*
 * Issues one geek-list request per click, with the helper created inline as the argument to a new
 * ApiHandler's sendAsync.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.forest.GetGeekListHelper;

@UITestCase(
		title = "2.2",
		enabled = true
)
public class GetGeekListCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get geek list api";
	}

	@Override
	public void onClick(View v) {
		ApiHandler apiHandler = new ApiHandler();
		// The helper is not kept in a variable, so nothing can be set on it before sending.
		apiHandler.sendAsync("requestGetGeekList", new GetGeekListHelper());
	}
}
