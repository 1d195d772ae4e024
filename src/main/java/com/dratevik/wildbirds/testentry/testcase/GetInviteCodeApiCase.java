/*
 * Requests an invite code on each click by passing a default helper and a fixed string to a newly
 * created ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.GetInviteCodeHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetInviteCodeApiCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get invite code api test";
	}

	@Override
	public void onClick(View view) {
		// No user or code data is set here, so the helper alone decides what the request carries.
		GetInviteCodeHelper helper = new GetInviteCodeHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetInviteCode", helper);
	}
}
