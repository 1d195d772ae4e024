/*
 * Sends one category-list request when clicked, using a default-constructed helper and no request
 * body set by this class.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.forest.GetCategoryListHelper;

@UITestCase(
		title = "2.2",
		enabled = true
)
public class GetCategoryListCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get category list api";
	}

	@Override
	public void onClick(View view) {
		// A new ApiHandler is made per click, so nothing carries over between clicks.
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetCategoryList", new GetCategoryListHelper());
	}
}
