/*
 * Clicking the entry opens the login flow by passing the inherited context to
 * LoginEntry.startLogin. Nothing else is done here.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.login.LoginEntry;

/**
 * 登录页面
 */
@UITestCase(title = "api测试", enabled = true)
public class LoginCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		LoginEntry.startLogin(context);
	}

	@Override
	public String getName() {
		return "登录页面";
	}

}
