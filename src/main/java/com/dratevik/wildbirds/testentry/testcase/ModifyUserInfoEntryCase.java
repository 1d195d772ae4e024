/*
 * Clicking the entry starts ModifyUserInfoActivity through an explicit intent built from the
 * inherited context, with no extras attached.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.user.info.ModifyUserInfoActivity;

@UITestCase(title = "2.0 ui", enabled = true)
public class ModifyUserInfoEntryCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		context.startActivity(new Intent(context, ModifyUserInfoActivity.class));
	}

	@Override
	public String getName() {
		return "修改用户资料入口";
	}

}
