/*
 * Sends one official-feedback request per click, pairing a no-argument helper with a fixed string
 * in a new ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.feedback.GetOfficialFeedbackHelper;

@UITestCase(title = "api测试", enabled = true)
public class GetOfficialFeedbackCase extends DefaultTestCase {
	@Override
	public String getName() {
		return "get official feedback api";
	}

	@Override
	public void onClick(View view) {
		// The helper is built without parameters, so this case supplies no feedback content of its
		// own.
		GetOfficialFeedbackHelper helper = new GetOfficialFeedbackHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("GetOfficialFeedback", helper);
	}
}
