/*
 * Base for each API call. A subclass supplies the API name and version; this class wraps the
 * subclass's request object in a WBApiRequest envelope and serializes it with Gson. It signs the
 * base URL with that JSON and encodes the same JSON as the request body. getUrl must run before
 * getBody, because only getUrl builds requestJson.
 */
package com.dratevik.wildbirds.modules.common.api;

import com.google.gson.Gson;
import com.dratevik.android.WBSecurity;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.core.connector.IApiHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.lang.ref.WeakReference;

/**
 * 基础版WBApi帮助类，使用GSON格式化
 * <p>
 * 基础版WBApiHelper，生成java对象json化的，支持传入的为<code>byte[]</code>的api，则直接实现IApiHelper接口
 * 
 */
public abstract class WbApiBaseHelper implements IApiHelper {

	/**
	 * The listener is held weakly, so it does not keep its owner alive; getListener returns null
	 * once the listener has been collected.
	 */
	private WeakReference<OnDataReceivedListener> listenerRef;
	protected WbMsgBaseReq request;

	/**
	 * getUrl sets this and getBody reuses it, so the signed JSON and the body that is sent are the
	 * same string.
	 */
	public String requestJson;

	public WbApiBaseHelper(WbMsgBaseReq request) {
		this.request = request;
	}

	public void setListener(OnDataReceivedListener listener) {
		listenerRef = new WeakReference<OnDataReceivedListener>(listener);
	}
	
	public OnDataReceivedListener getListener(){
		return listenerRef != null ? listenerRef.get() : null;
	}

	/** Same as {@link #setListener}. */
	public void setOnDataReceivedListener(OnDataReceivedListener listener) { setListener(listener); }

	/** Same as {@link #setListener}. */
	public void setDataReceivedListener(OnDataReceivedListener listener) { setListener(listener); }

	@Override
	public String getUrl() {
		// Each call rebuilds the envelope, which also reads a fresh session id and, while no
		// device id is stored, a fresh device description.
		requestJson = this.buildRequestJson();
		return WBApiUtils.signUrl(AppConfig.getApiBaseUrl(), requestJson);
	}

	protected abstract String getApiName();

	protected abstract String getApiVersion();

	@Override
	public byte[] getBody() {
		byte[] body = null;
		
		try {
			// The body is encrypted when API encryption is on and plain UTF-8 otherwise, matching
			// how WBApiResponse decodes replies. Any failure is logged and leaves the body null.
			if (AppConfig.isApiEncrypt()) {
				body = WBSecurity.encrypt(requestJson);
			} else {
				body = requestJson.getBytes("utf-8");
			}
		} catch (Throwable t) {
			WBLog.logException(t);
		}

		return body;
	}

	protected String buildRequestJson() {
		Gson gson = new Gson();
		WBApiRequest apiReq = new WBApiRequest();
		apiReq.apiName = this.getApiName();
		apiReq.version = this.getApiVersion();
		// The request is serialized twice: first on its own into the envelope's data string, then
		// as part of the whole envelope. As a result, data arrives as a JSON string nested inside
		// the outer JSON.
		apiReq.data = gson.toJson(this.request);

		String json = gson.toJson(apiReq);
		return json;
	}
}
