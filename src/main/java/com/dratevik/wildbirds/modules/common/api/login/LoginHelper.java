/*
 * Performs password login. buildRequestJson replaces the request's password with
 * DigestUtils.digestToHex output and wraps the request in a WBApiRequest envelope. parseResponse
 * turns the reply into a WbMsgLoginDO, saves it through the "user_info" service, notifies the
 * listener and then broadcasts "action_login". Results travel only through the listener and the
 * broadcast; parseResponse always returns null.
 */
package com.dratevik.wildbirds.modules.common.api.login;

import android.content.Intent;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.DigestUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class LoginHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_login";
	private static final String apiVersion = "1.0.0";
	
	/**
	 * Kept as its own typed field because buildRequestJson reads and rewrites its password.
	 */
	private WbMsgLoginReq request = null;
	
	public LoginHelper(WbMsgLoginReq request) {
		super(request);
		this.request = request;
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
		// Listener codes: -1 with the server's ret when the reply reports failure, 0 with ret and
		// the parsed login when it succeeds, and -2 with -1 when any throwable is caught.
		OnDataReceivedListener listener = getListener();
		try {
			WBApiResponse apiResponse = new WBApiResponse(data);
			if (!apiResponse.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResponse.getRet());
				}
				
				Intent intent = new Intent("action_login");
				intent.putExtra("action", "login_failed");
				WBBroadcastManager.sendLocalBroadcast(intent);
			} else {
				Gson gson = new Gson();
				WbMsgLoginDO loginRes = gson.fromJson(apiResponse.data, WbMsgLoginDO.class);
				
				//保存登录会话
				UserInfoManager infoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
				infoManager.saveLoginInfo(loginRes);
				
				if (listener != null) {
					listener.onDataReceived(0, apiResponse.getRet(), loginRes);
				}
				
				//发送广播
				Intent intent = new Intent("action_login");
				intent.putExtra("action", "login_success");
				WBBroadcastManager.sendLocalBroadcast(intent);
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
		}
		return null;
	}
	
	@Override
	protected String buildRequestJson() {
		Gson gson = new Gson();
		try {
			// Overwrites the field in place so that only the digest reaches gson.toJson below.
			// Since the stored value changes, each request should be built once; a second call
			// would digest the digest. If digesting throws, the exception is logged and the field
			// keeps its value.
			request.password = DigestUtils.digestToHex(request.password.getBytes("utf-8"));
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		WBApiRequest wbApiRequest = new WBApiRequest();
		wbApiRequest.apiName = getApiName();
		wbApiRequest.version = getApiVersion();
		wbApiRequest.data = gson.toJson(request);
		return gson.toJson(wbApiRequest);
	}
}
