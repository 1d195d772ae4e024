/*
 * Shared navigation for the guide screens: subclasses get the "from" extra in mFrom at onCreate,
 * then leave through gotoMain, gotoLogin, gotoRegister or gotoDefaultSplash. gotoMain picks main
 * or login by the logged-in state of the user_info service. Whenever a guide page is destroyed,
 * the current version code is saved.
 */
package com.dratevik.wildbirds.modules.guide;

import android.content.Intent;
import android.os.Bundle;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.app.SpUpdate;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.RegisterStepOneActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashActivity;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.Utils;

/**
 * 引导页基类
 */
public class BaseGuideActivity extends BaseActivity{

	public static final String FROM_GUIDE = "from_guide";//引导页

	/**
	 * 标记具体路由到哪
	 */
	protected String mFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the starter put no "from" extra; isFromLaunch treats that, and blank text, as
		// a launch.
		mFrom =getIntent().getStringExtra("from");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpUpdate.saveVersionCode(Utils.getVersionCode());
	}


	/**
	 * 如果是登录状态跳到主页,如果是未登录状态跳转到登录页面
	 */
	protected void gotoMain() {
		// Both branches finish this page, so the guide is not left under main or login;
		// gotoRegister, by contrast, keeps it open.
		if(((UserInfoManager) ServiceProxyFactory.getInstance().getService("user_info")).isLoggedIn()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			gotoLogin();
			finish();
		}
	}

	/**
	 * 从引导页跳转到注册页
	 */
	protected void gotoRegister() {
		Intent intent = new Intent(this, RegisterStepOneActivity.class);
		intent.putExtra("from", FROM_GUIDE);
		startActivity(intent);
	}
	/**
	 * 从引导页跳转到登录页
	 */
	protected void gotoLogin() {
		LoginEntry.startLoginFrom(this, FROM_GUIDE);
	}

	/**
	 * 跳转到默认的闪屏页
	 */
	protected void gotoDefaultSplash() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
	/**
	 * 来源为空时视为从启动进入
	 */
	protected boolean isFromLaunch(String from) {
		return StringUtil.isBlank(from);
	}
}
