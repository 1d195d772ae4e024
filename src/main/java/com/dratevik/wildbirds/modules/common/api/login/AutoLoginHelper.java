/*
 * Sends the auto-login request (a token in WbMsgAutoLoginReq) through WbApiBaseHelper. On a
 * successful reply it parses the login data, stores it with the "user_info" service and broadcasts
 * "action_login" with "login_success". A failed reply broadcasts "login_failed" instead. The
 * result reaches the caller only through parseResponse's return value; no listener is called.
 */
package com.dratevik.wildbirds.modules.common.api.login;

import android.content.Intent;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.WBLog;

public class AutoLoginHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_autologin";
	private static final String apiVersion = "1.0.0";
	
	/**
	 * Passed to WBApiResponse when the reply is parsed; the one-argument constructor sets it to
	 * true.
	 */
	private boolean verifyResponse = true;
	public AutoLoginHelper(WbMsgAutoLoginReq request, boolean verifyResponse) {
		super(request);
		this.verifyResponse = verifyResponse;
	}
	
	public AutoLoginHelper(WbMsgAutoLoginReq request) {
		this(request, true);
	}
	
	@Override
	protected String getApiName() {
		return apiName;
	}

	@Override
	protected String getApiVersion() {
		return apiVersion;
	}
	
	@Override
	public Object parseResponse(byte[] data) {
		// Stays null unless the reply succeeds. Any throwable from parsing, saving or broadcasting
		// is logged and also yields null.
		WbMsgLoginDO loginRes = null;
		try {
			WBApiResponse apiResponse = new WBApiResponse(data, verifyResponse);
			
			if (apiResponse.isSuccess()) {
				Gson gson = new Gson();
				loginRes = gson.fromJson(apiResponse.data, WbMsgLoginDO.class);
				
				//保存登录会话
				UserInfoManager infoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
				infoManager.saveLoginInfo(loginRes);
				
				//发送广播
				Intent intent = new Intent("action_login");
				intent.putExtra("action", "login_success");
				WBBroadcastManager.sendLocalBroadcast(intent);
			} else {
				//发送广播
				Intent intent = new Intent("action_login");
				intent.putExtra("action", "login_failed");
				WBBroadcastManager.sendLocalBroadcast(intent);
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			loginRes = null;
		}
		return loginRes;
	}
}
