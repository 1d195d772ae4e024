/*
 * Sends a push-item order detail request with fixed field values on click: a request body gets
 * isUgc, type and typeId, is passed to the helper's constructor, and the helper goes to a new
 * ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.detail.GetPushItemOrderDetailHelper;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgPushItemOrderDetailReq;

/**
 *拉取推送详情  
 */

@UITestCase(title = "3.0", enabled = true)
public class GetPushItemOrderDetailCase extends DefaultTestCase {

	@Override
	public String getName() {
		return "get push item order detail api";
	}

	@Override
	public void onClick(View v) {
		WbMsgPushItemOrderDetailReq reqBody = new WbMsgPushItemOrderDetailReq();
    	
		// The three fields are set to the constants 0, 6 and 2L, so every click sends the same
		// request; edit them here to query another item.
		reqBody.isUgc = 0;
    	reqBody.type = 6;
    	reqBody.typeId = 2L;
    	
    	// The body must hold its values before this constructor call receives it.
    	GetPushItemOrderDetailHelper helper = new GetPushItemOrderDetailHelper(reqBody);
    	ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetPushItemOrderDetail", helper);
	}

}
