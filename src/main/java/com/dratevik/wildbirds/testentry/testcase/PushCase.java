/*
 * Clicking the entry creates a new PushManager and calls requestPushInfo on it once. The manager
 * is not kept after the call.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.push.PushManager;

@UITestCase(title = "api测试", enabled = true)
public class PushCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		new PushManager().requestPushInfo();
	}

	@Override
	public String getName() {
		return "push test";
	}

}
