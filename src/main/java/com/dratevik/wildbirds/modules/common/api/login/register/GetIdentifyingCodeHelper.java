/*
 * Sends a WbMsgIdentifyingCodeReq under the "wb_api_get_identifying_code" API name, using the base
 * helper's request building.
 */
package com.dratevik.wildbirds.modules.common.api.login.register;

import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取验证码
 *
 */
public class GetIdentifyingCodeHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_get_identifying_code";
	private static final String apiVersion = "1.0.0";
	
	public GetIdentifyingCodeHelper(WbMsgIdentifyingCodeReq request) {
		super(request);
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
		// The reply is parsed and its success flag evaluated, but no listener or broadcast
		// follows. The method returns null whether parsing succeeds or throws.
		try {
			WBApiResponse apiResponse = new WBApiResponse(data);
			apiResponse.isSuccess();
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		return null;
	}
	
}
