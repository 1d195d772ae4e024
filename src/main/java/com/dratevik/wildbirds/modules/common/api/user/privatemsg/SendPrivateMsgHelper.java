/*
 * Sends a private message through the wb_api_send_private_message call and reports the outcome
 * only through the listener from the base helper. The response bytes are wrapped in WBApiResponse.
 * The listener gets 0 on success, -1 with the server's ret code on failure, or -2 with ret -1 if
 * anything throws. parseResponse always returns null, so callers learn the result only from the
 * listener.
 */
package com.dratevik.wildbirds.modules.common.api.user.privatemsg;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class SendPrivateMsgHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_send_private_message";
	private static final String apiVersion = "1.0.0";
	
	public SendPrivateMsgHelper(WbMsgSendPrivateMsgReq req) {
		super(req);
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
	public Object parseResponse(byte[] responseData) {
		OnDataReceivedListener listener = getListener();
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(!response.isSuccess()){
				if(listener != null)
					listener.onDataReceived(-1, response.getRet());
			}else{
				if(listener != null)
					listener.onDataReceived(0, response.getRet());
			}
		}catch(Throwable t)
		{
			WBLog.logException(t);
			if(listener != null)
				listener.onDataReceived(-2, -1);
		}		
		
		return null;
	}

}
