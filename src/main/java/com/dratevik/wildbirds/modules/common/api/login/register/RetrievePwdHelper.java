/*
 * Sends a new password together with mobile, area code and verification code, and treats a
 * successful reply as a login. buildRequestJson digests the password in the stored request and
 * wraps it in a WBApiRequest. parseResponse saves the returned WbMsgLoginDO through the
 * "user_info" service, notifies the listener and broadcasts. Outcomes reach callers only through
 * the listener and broadcasts; parseResponse returns null.
 */
package com.dratevik.wildbirds.modules.common.api.login.register;

import android.content.Intent;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.DigestUtils;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 找回密码，成功后返回登录信息
 *
 */
public class RetrievePwdHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_retrieve_password";
	private static final String apiVersion = "1.0.0";

	
	private WbMsgRetrieveReq request = null;
	
	public RetrievePwdHelper(WbMsgRetrieveReq request) {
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
		// Listener codes: -1 with the server ret on failure, 0 with ret and the login data on
		// success, and -2 with -1 after a caught throwable.
		OnDataReceivedListener listener = getListener();
		try {
			WBApiResponse apiResponse = new WBApiResponse(data);
			if (!apiResponse.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResponse.getRet());
				}

				// Both outcomes go out on the "action_register" action with a success flag, the
				// same intent RegisterHelper sends. The two flows cannot be told apart by action
				// or extras.
				Intent intent = new Intent("action_register");
				intent.putExtra("success", false);
				WBBroadcastManager.sendLocalBroadcast(intent);
			} else {
				Gson gson = new Gson();
				WbMsgLoginDO loginRes = gson.fromJson(apiResponse.data, WbMsgLoginDO.class);
				
				//保存登录会话
				UserInfoManager infoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
				// Saving comes before the listener call and both broadcasts, so code reacting to
				// "login_success" finds the session already handed to the service.
				infoManager.saveLoginInfo(loginRes);
				
				if (listener != null) {
					listener.onDataReceived(0, apiResponse.getRet(), loginRes);
				}
				
				//发送广播
				Intent intent = new Intent("action_register");
				intent.putExtra("success", true);
				WBBroadcastManager.sendLocalBroadcast(intent);
				
				//发送登录成功的广播
				Intent intent2 = new Intent("action_login");
				intent2.putExtra("action", "login_success");
				WBBroadcastManager.sendLocalBroadcast(intent2);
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
			// Overwrites the plain password in the stored request before serialization, so a
			// second build would digest the digest. If digesting throws, the exception is logged
			// and the field keeps its value.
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
