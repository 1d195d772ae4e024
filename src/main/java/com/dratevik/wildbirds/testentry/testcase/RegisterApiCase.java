/*
 * Clicking the entry starts RegisterStepOneActivity with an explicit intent and no extras, opening
 * the first registration screen from the inherited context.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.login.RegisterStepOneActivity;

/**
 * 注册页面
 */
@UITestCase(title = "api测试", enabled = true)
public class RegisterApiCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, RegisterStepOneActivity.class);
		context.startActivity(intent);
	}

	@Override
	public String getName() {
		return "注册页面";
	}

}
