/*
 * Parses a server reply into fields and, as a side effect of construction, reacts to session and
 * device errors. The constructor decrypts the bytes when API encryption is on and reads a JSON
 * object in which only ret is required. It stores any device id the server sends, then runs
 * processCommonErrCode, which may trigger an automatic login, clear or end the session and open
 * the login screen, or clear the device id. getData later turns the data string into a typed
 * object with Gson.
 */
package com.dratevik.wildbirds.modules.common.api;

import android.os.Looper;

import com.google.gson.Gson;
import com.dratevik.android.WBSecurity;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 小鸟API请求响应数据
 * 
 * 
 */
public class WBApiResponse implements Serializable {
	
	private static final String TAG = "WBApiResponse";

	/** 返回给客户端的错误码 */
	public int ret;

	public String apiName;
	public String version;
	public String deviceId;

	/** 错误描述 */
	public String errMessage;
	/** 接口返回的数据 */
	public String data;
	
	/**
	 * When false, session errors still clear or end the session but do not open the login screen.
	 */
	private boolean mAutoOpenLogin = true;

	public WBApiResponse(byte[] buf, boolean needLogin) {
		// ret starts at -1, so an empty, unreadable or malformed body counts as a failure in
		// isSuccess.
		this.ret = -1;
		mAutoOpenLogin = needLogin;
		// An empty buffer returns here, before the error-code handling and the debug toast below.
		if (buf == null || buf.length < 1) {
			return;
		}

		try {
			String content = null;
			if (AppConfig.isApiEncrypt()) {
				content = new String(WBSecurity.decrypt(buf), "utf-8");
			} else {
				content = new String(buf, "utf-8");
			}

			if (StringUtil.isBlank(content)) {
				return;
			}
			JSONObject jo = new JSONObject(content);

			// ret is required: if it is missing, getInt throws, the outer catch logs the error,
			// and ret stays -1 while every other field stays null.
			this.ret = jo.getInt("ret");

			// Each optional field is read in its own try block, so a missing key leaves only that
			// field null and the rest are still read.
			try {
				this.apiName = jo.getString("apiName");
			} catch (Throwable e) {
			}

			try {
				this.version = jo.getString("version");
			} catch (Throwable e) {
			}

			try {
				this.deviceId = jo.getString("deviceId");
			} catch (Throwable e) {
			}

			try {
				this.errMessage = jo.getString("errMessage");
			} catch (Throwable e) {
			}

			try {
				this.data = jo.getString("data");
			} catch (Throwable e) {
			}
			
			// Stores the device id sent by the server, so later WBApiRequest instances carry it
			// instead of the full device description.
			if (!StringUtil.isBlank(deviceId)) {
				AppConfig.setDeviceId(deviceId);
			}
		} catch (Throwable t) {
			WBLog.logException(t);
		}

		// This runs even after a parse failure; ret is then -1, which matches none of the handled
		// codes.
		this.processCommonErrCode(this.ret);

		WBLog.debug(TAG, "ret: " + this.ret + "; apiName: " + this.apiName
				+ "; apiVersion: " + this.version + "; errMsg: "
				+ this.errMessage);

		// 通过开关来设置是否在每次接口响应之后显示响应数据消息
		if (!isSuccess() && AppConfig.getBooleanResource(R.bool.l)) {
			// The toast is posted to the main looper so that it appears on the UI thread, whatever
			// thread built the response.
			SafeHandler handler = new SafeHandler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					UiUtils.showToast(WBActivityManager.getActivityFromTop(0),
							"ret: " + ret + "; apiName: " + apiName
									+ "; apiVersion: " + version
									+ "; errMsg: " + errMessage,
							1);
				}

			});
		}
	}

	public WBApiResponse(byte[] buf) {
		// Defaults to opening the login screen on session errors.
		this(buf, true);
	}
	
	public boolean isSuccess() {
		return ret == WbErrCode.RET_OK;
	}

	/**
	 * Returns null when data is null or cannot be converted to clazz. Conversion errors are logged
	 * instead of thrown, so callers must check for null.
	 */
	public <T> T getData(Class<T> clazz) {
		T dataObj = null;
		try {
			Gson gon = new Gson();
			dataObj = gon.fromJson(data, clazz);
		} catch (Throwable t) {
			WBLog.logException(t);
		}

		return dataObj;
	}

	public int getRet() {
		return ret;
	}

	/**
	 * Applies app-wide side effects for codes that concern the session or the device. Every other
	 * code passes through untouched for the caller to handle.
	 */
	private void processCommonErrCode(int errCode) {
		switch (errCode) {
		// Asks the user-info service to log in again automatically; no login screen is opened.
		case WbErrCode.ERR_1151:
			this.autoLogin();
			break;

		// These three codes drop the stored session id and, when mAutoOpenLogin is true, open the
		// login screen from the topmost activity.
		case WbErrCode.ERR_1152:
		case WbErrCode.ERR_1101:
		case WbErrCode.ERR_1150:
			UserInfoManager usrManager = (UserInfoManager) ServiceProxyFactory
					.getBaseProxy().getService("user_info");
			usrManager.clearSessionId();
			if (mAutoOpenLogin) {
				LoginEntry.startLogin(WBActivityManager.getActivityFromTop(0));
			}
			break;

		// Clearing the device id makes the next WBApiRequest send a full device description again.
		case WbErrCode.ERR_1052:
			AppConfig.clearDeviceId();
			break;
			
		// Logs the user out fully rather than only clearing the session id, then opens the login
		// screen when mAutoOpenLogin is true.
		case WbErrCode.ERR_1154:
			UserInfoManager manager = (UserInfoManager) ServiceProxyFactory
			.getBaseProxy().getService("user_info");
			manager.logout();
			
			if(mAutoOpenLogin){
				LoginEntry.startLogin(WBActivityManager.getActivityFromTop(0));
			}
			break;
		default:
			break;
		}
	}

	private void autoLogin() {
		UserInfoManager usrManager = (UserInfoManager) ServiceProxyFactory
				.getBaseProxy().getService("user_info");
		usrManager.autoLogin();
	}

	@Override
	public String toString() {
		return "WBApiResponse{" + "ret=" + ret + ", apiName=" + apiName
				+ ", version=" + version + ", deviceId=" + deviceId
				+ ", errMessage=" + errMessage + ", data=" + data + "}";
	}
}
