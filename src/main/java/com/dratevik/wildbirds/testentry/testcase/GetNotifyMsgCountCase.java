/*
 * Asks for the notify-message count once per click, passing a no-argument helper and a fixed
 * string to a newly made ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.notify.GetNotifyMessageCountHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetNotifyMsgCountCase extends DefaultTestCase {
	
	@Override
	public String getName() {
		return "get notify msg count test";
	}

	@Override
	public void onClick(View view) {
		// Nothing is configured on the helper, so the request content is set entirely inside it.
		GetNotifyMessageCountHelper helper = new GetNotifyMessageCountHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetNotifyMessageCount", helper);
	}
}
