/*
 * Fetches a rank list on click by setting only the page size on a request body, wrapping it in a
 * helper and sending it through a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.rank.GetRankListHelper;
import com.dratevik.wildbirds.modules.common.api.user.rank.WbMsgGetRankListReq;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetRankListCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "排行榜列表测试";
	}
	
	@Override
	public void onClick(View v) {
    	
    	WbMsgGetRankListReq reqBody = new WbMsgGetRankListReq();
    	// The page size of 20 is the only field set; every other field stays at whatever the
    	// request class starts with.
    	reqBody.pageSize = 20;
    	
		// The body is passed in at construction, after its page size is set.
		GetRankListHelper helper = new GetRankListHelper(reqBody);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetRankList", helper);
	}

}
