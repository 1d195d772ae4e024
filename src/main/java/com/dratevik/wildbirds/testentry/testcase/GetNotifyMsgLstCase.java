/*
 * Requests the notify-message list once per click by giving a default helper and a fixed string to
 * a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.notify.GetNotifyMessageListHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetNotifyMsgLstCase extends DefaultTestCase {
	
	@Override
	public String getName() {
		return "get notify msg list test";
	}

	@Override
	public void onClick(View view) {
		// No page or filter is set here, so each click sends the same request.
		GetNotifyMessageListHelper helper = new GetNotifyMessageListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetNotifyMessageList", helper);
	}
}
