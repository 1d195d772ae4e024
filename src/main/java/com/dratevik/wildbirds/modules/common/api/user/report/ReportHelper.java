/*
 * Submits a report through the wb_api_claim call, with the user names and reason taken from
 * WbMsgReportReq. parseResponse tells the listener 0 on success or -1 with the server ret code on
 * failure, and -2 with ret -1 if anything throws. It always returns null, so the listener is the
 * only result channel.
 */
package com.dratevik.wildbirds.modules.common.api.user.report;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class ReportHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_claim";
	private static final String apiVersion = "1.0.0";
	
	public ReportHelper(WbMsgReportReq req) {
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
