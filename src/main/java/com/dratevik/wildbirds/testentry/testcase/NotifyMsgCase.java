/*
 * Clicking the entry opens NotifyMsgListActivity with an explicit intent and no extras. The label
 * for the entry comes from getName.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.nofity.NotifyMsgListActivity;

@UITestCase(title = "2.0 ui", enabled = true)
public class NotifyMsgCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		context.startActivity(new Intent(context, NotifyMsgListActivity.class));
	}

	@Override
	public String getName() {
		return "通知测试";
	}

}
