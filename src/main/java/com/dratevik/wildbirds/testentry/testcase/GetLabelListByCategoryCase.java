/*
 * Fills a label-by-category request with one fixed category id and sends it on click through a
 * helper and a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.forest.GetLabelListByCategoryHelper;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGetLabelListByCategoryReq;

@UITestCase(
		title = "2.2",
		enabled = true
)
public class GetLabelListByCategoryCase extends DefaultTestCase{
	@Override
	public String getName() {
		return "get label list by category api";
	}

	@Override
	public void onClick(View view) {
		WbMsgGetLabelListByCategoryReq reqBody = new WbMsgGetLabelListByCategoryReq();
		// Only the category id is set; any other fields stay at the request class's defaults, and
		// 1L is sent on every click.
		reqBody.categoryId = 1L;
		// The body is passed in at construction, so setting fields after this line would be too
		// late for a reader relying on order.
		GetLabelListByCategoryHelper helper = new GetLabelListByCategoryHelper(reqBody);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetLabelListByCategory", helper);
	}
}
