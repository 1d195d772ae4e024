/*
 * Builds a label-based item query by hand and sends it on click: a one-element label list and
 * fixed paging fields fill a request body, which goes to the helper's constructor and then to a
 * new ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.forest.GetAItemListByLabelHelper;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGetAItemListByLableReq;

import java.util.ArrayList;
import java.util.List;

@UITestCase(
		title = "2.2",
		enabled = true
)
public class GetItemListByLabelCase extends DefaultTestCase{
	@Override
	public String getName() {
		return "get item list by label api";
	}

	@Override
	public void onClick(View v) {
		// The list holds exactly one fixed label; add entries here to query by several labels.
		List<String> labelList = new ArrayList<String>();
		labelList.add("骑行");
		WbMsgGetAItemListByLableReq reqBody = new WbMsgGetAItemListByLableReq();
		// Page index 0, size 20 and sort flag 0 are all constants, so every click sends the
		// identical request.
		reqBody.pageIndex = 0;
		reqBody.pageSize = 20;
		reqBody.sortFlag = 0;
		reqBody.labelList = labelList;
		// The body must be fully filled before this line, since the helper receives it at
		// construction.
		GetAItemListByLabelHelper helper = new GetAItemListByLabelHelper(reqBody);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetItemListByLabel", helper);
	}
}
