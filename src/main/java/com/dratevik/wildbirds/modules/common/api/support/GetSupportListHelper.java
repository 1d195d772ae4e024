/*
 * Turns the support-list API reply into a list of user items and reports the outcome to the
 * listener held by the base helper. The constructor hands the request up, and the two overrides
 * supply the API name and version. parseResponse reports code -1 with the server ret when the call
 * failed, 0 with the list on success, and -2 with -1 if anything throws.
 */
package com.dratevik.wildbirds.modules.common.api.support;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 获取支持列表
 * 
 */
public class GetSupportListHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_get_supportlist";
	private static final String apiVersion = "1.0.0";

	public GetSupportListHelper(WbMsgGetSupportListReq msg) {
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
		List<WbMsgSupportUserItemDO> result = null;
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			if (!apiResp.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResp.getRet());
				}
			} else {
				// Success always yields a list, so blank data gives an empty list rather than
				// null.
				result = new ArrayList<WbMsgSupportUserItemDO>();
				if (StringUtil.isBlank(apiResp.data)) {
					if (listener != null) {
						listener.onDataReceived(0, apiResp.getRet(), result);
					}
				} else {
					JSONArray array = new JSONArray(apiResp.data);
					int length = array.length();
					Gson gson = new Gson();
					for (int i = 0; i < length; i++) {
						// Each array element is read back as a JSON string and parsed on its own;
						// null results are dropped.
						WbMsgSupportUserItemDO item = gson.fromJson(
								array.getString(i),
								WbMsgSupportUserItemDO.class);
						if (item != null) {
							result.add(item);
						}
					}
					if (listener != null) {
						listener.onDataReceived(0, apiResp.getRet(), result);
					}
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
			// A partly filled list is discarded, so any exception makes the return value null.
			result = null;
		}
		return result;
	}
}
