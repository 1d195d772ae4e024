/*
 * Clicking the entry fires one asynchronous task-list request through a new ApiHandler. The helper
 * is built with no arguments, so no request fields are chosen here.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.task.GetTaskListHelper;

@UITestCase(title = "2.0", enabled = true)
public class GetTaskListCase extends DefaultTestCase{

	@Override
	public void onClick(View v) {
		new ApiHandler().sendAsync("requestGetTaskList", new GetTaskListHelper());
	}

	@Override
	public String getName() {
		return "get task list test";
	}

}
