/*
 * Requests one user's information with a WbMsgGetUserInfoReq. On a successful reply Gson parses
 * the data field into a single WbMsgUserItemDO, which is passed to the listener with code 0 and
 * also returned. A failed reply gives (-1, server code) and null, and any exception gives (-1, -1)
 * and null.
 */
package com.dratevik.wildbirds.modules.common.api.user.info;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.WBLog;

public class GetUserInfoHelper extends WbApiBaseHelper{

	private static final String apiName = "wb_api_user_info";
	private static final String version = "2.1.0";
	
	public GetUserInfoHelper(WbMsgGetUserInfoReq req) {
		super(req);
	}
	
	@Override
	protected String getApiName() {
		return apiName;
	}

	@Override
	protected String getApiVersion() {
		return version;
	}

	@Override
	public Object parseResponse(byte[] data) {
		WbMsgUserItemDO userItemDO = null;
		WBApiResponse response;
		OnDataReceivedListener listener = getListener();
		try {
			
			response = new WBApiResponse(data);
			if(response.isSuccess()) {
				
				Gson gson = new Gson();
				userItemDO = gson.fromJson(response.data, WbMsgUserItemDO.class);
				if(listener != null) {
					// The parsed object is handed on without a null check.
					listener.onDataReceived(0, response.getRet(), userItemDO);
				}
			} else {
				if(listener != null) {
					listener.onDataReceived(-1, response.getRet());
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if(listener != null) {
				listener.onDataReceived(-1, -1);
			}
			userItemDO = null;
		}
		return userItemDO;
	}
}
