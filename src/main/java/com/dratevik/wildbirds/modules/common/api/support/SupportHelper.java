/*
 * Sends a support request and parses the reply into one award object. Failure is reported to the
 * listener as -1 with the server ret, success as 0 with the parsed object, and any exception as -2
 * with -1, in which case null is returned.
 */
package com.dratevik.wildbirds.modules.common.api.support;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 赞
 * 
 */
public class SupportHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_type_support";
	private static final String apiVersion = "1.0.0";

	public SupportHelper(WbMsgSupportReq msg) {
		super(msg);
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
	public Object parseResponse(byte[] response) {
		OnDataReceivedListener listener = getListener();
		WbMsgAwardDO result = null;
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			if (!apiResp.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResp.getRet());
				}
			} else {
				// There is no blank check on data here, so whatever Gson yields, possibly null, is
				// passed on as the result.
				result = new Gson().fromJson(apiResp.data, WbMsgAwardDO.class);
				if (listener != null) {
					listener.onDataReceived(0, apiResp.getRet(), result);
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
			result = null;
		}
		return result;
	}
}
