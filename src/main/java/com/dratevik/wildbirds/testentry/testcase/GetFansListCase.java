/*
 * Triggers one fans-list request per click, passing a default helper and a fixed string to a newly
 * made ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.fans.GetFansListHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetFansListCase extends DefaultTestCase {
	
	@Override
	public String getName() {
		return "get fans list test";
	}

	@Override
	public void onClick(View view) {
		// The helper gets no arguments, so each click sends an identical request.
		GetFansListHelper helper = new GetFansListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetFansList", helper);
	}
}
