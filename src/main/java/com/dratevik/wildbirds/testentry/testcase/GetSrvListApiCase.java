/*
 * Requests the server list on each click, creating the helper inline and passing it with a fixed
 * string to a fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.getsrvlist.GetSrvIpListHelper;

@UITestCase(title = "api测试", enabled = true)
public class GetSrvListApiCase extends DefaultTestCase {
	@Override
	public String getName() {
		return "getSrvList 测试";
	}

	@Override
	public void onClick(View v) {
		ApiHandler apiHandler = new ApiHandler();
		// The helper is built inline with no arguments, so nothing can be set on it before
		// sending.
		apiHandler.sendAsync("requestSrvList", new GetSrvIpListHelper());
	}
}
