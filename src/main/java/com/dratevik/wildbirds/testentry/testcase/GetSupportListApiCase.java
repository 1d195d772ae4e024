/*
 * Sends one asynchronous support-list request each time its test entry is clicked, using a request
 * object built fresh on every click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.support.GetSupportListHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgGetSupportListReq;

@UITestCase(title = "2.0", enabled = true)
public class GetSupportListApiCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		// The paging is fixed: page index 0 with a page size of 20. The type and typeId are fixed
		// numbers, so every click asks for the same list.
		WbMsgGetSupportListReq req = new WbMsgGetSupportListReq();
		req.type = 1;
		req.typeId = 137;
		req.pageIndex = 0;
		req.pageSize = 20;

		// A new ApiHandler is created per click, and the request name string goes to sendAsync
		// along with the helper that wraps req.
		new ApiHandler().sendAsync("requestGetSupportList", new GetSupportListHelper(req));
	}

	@Override
	public String getName() {
		return "get support user list api test";
	}

}
