/*
 * Submits a self picture post via wb_api_self_picture_upload, sending the title, activity uuid and
 * per-picture metadata from WbMsgSelfPictureUploadReq. On success Gson parses the data into a
 * WbMsgAwardDO, which goes to the listener with code 0 and is returned. A server failure reports
 * -1 with the ret code and returns null. Any exception reports -2 with ret -1 and also returns
 * null.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

public class SelfPictureUploadHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_self_picture_upload";
	private static final String apiVersion = "1.0.0";
	
	public SelfPictureUploadHelper(WbMsgSelfPictureUploadReq req) {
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
		
		WbMsgAwardDO result = null;
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(!response.isSuccess()){
				if(listener != null)
					listener.onDataReceived(-1, response.getRet());
			}else{
				Gson gson = new Gson();
				// A null data string makes Gson return null, which then reaches the listener as a
				// success result.
				result = gson.fromJson(response.data, WbMsgAwardDO.class);
				if(listener != null)
					listener.onDataReceived(0, response.getRet(), result);
			}
		}catch(Throwable t)
		{
			WBLog.logException(t);
			if(listener != null)
				listener.onDataReceived(-2, -1);
			result = null;
		}		
		return result;
	}
}
