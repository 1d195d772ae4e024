/*
 * Sends a WbMsgExchangeGoodReq through the base helper under the API name and version below. The
 * reply becomes one listener call and no returned data. The first listener argument tells the
 * outcome apart: 0 for a successful reply, -1 for a reply the server marked failed, and -2 when
 * reading the reply threw.
 */
package com.dratevik.wildbirds.modules.common.api.user.exchange;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class ExchangeGoodHelper extends WbApiBaseHelper {
	
	private static final String apiName = "wb_api_exchange_item";
	private static final String version = "3.1.0";
	
	public ExchangeGoodHelper(WbMsgExchangeGoodReq req) {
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
		OnDataReceivedListener listener = getListener();
		WBApiResponse response;
		try {
			
			response = new WBApiResponse(data);
			if(response.isSuccess()) {
				if(listener != null) {
					listener.onDataReceived(0, response.getRet());
				}
			} else {
				if(listener != null) {
					listener.onDataReceived(-1, response.getRet());
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if(listener != null) {
				// The second argument is -1 here because no server return code could be read.
				listener.onDataReceived(-2, -1);
			}
		}
		return null;
	}

}
