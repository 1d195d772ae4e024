/*
 * Sends one check-in list request on click through a fresh ApiHandler, with a helper built by its
 * no-argument constructor.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.checkin.GetCheckinListHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetCheckinListCase extends DefaultTestCase {
	
	@Override
	public String getName() {
		return "get checkin list test";
	}

	@Override
	public void onClick(View view) {
		// The helper takes no parameters here, so any request fields are whatever it sets itself.
		GetCheckinListHelper helper = new GetCheckinListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetCheckinList", helper);
	}
}
