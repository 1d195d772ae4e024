/*
 * Fetches one self picture item for an activity via wb_api_get_self_picture_status_by_uuid, using
 * the activityUuid in the request. On success Gson parses the data object into a
 * WbMsgCommonItemDO, which is wrapped as a SelfPictureItem, sent to the listener with code 0 and
 * returned. A server failure reports -1 with the ret code. Any throwable, including one from the
 * SelfPictureItem constructor, reports -2 with ret -1. Both failure paths return null.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.WBLog;

public class GetSelfPictureByUuidHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_get_self_picture_status_by_uuid";
	private static final String apiVersion = "1.0.0";
	
	public GetSelfPictureByUuidHelper(WbMsgGetSelfPictureByUuidReq req) {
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
		
		SelfPictureItem item = null;
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(!response.isSuccess()){
				if(listener != null)
					listener.onDataReceived(-1, response.getRet());
			}else{
				Gson gson = new Gson();
				WbMsgCommonItemDO msgItem = gson.fromJson(response.data, WbMsgCommonItemDO.class);
				item = new SelfPictureItem(msgItem);
				if(listener != null)
					listener.onDataReceived(0, response.getRet(), item);
			}
		}catch(Throwable t)
		{
			WBLog.logException(t);
			if(listener != null)
				listener.onDataReceived(-2, -1);
			item = null;
		}		
		return item;
	}	
}
