/*
 * Loads the activity list from wb_api_get_activity_list, with the helper built on a null request.
 * Gson parses each array element into a WbMsgActivityItemDO. Every kept item after index 0 is
 * marked isDelete = 1, so only the first stays visible to callers that check isDelete(). The list
 * goes to the listener with code 0 and is also returned. Failures report -1 or -2 and return null.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetActivityListHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_get_activity_list";
	private static final String apiVersion = "1.0.0";
	
	public GetActivityListHelper() {
		super(null);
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
		
		ArrayList<WbMsgActivityItemDO> contentList = null;
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(!response.isSuccess()){
				if(listener != null)
					listener.onDataReceived(-1, response.getRet());
			}else{
				contentList = new ArrayList<WbMsgActivityItemDO>();
				// Blank data gets no special case here: a data string that is not a JSON array
				// throws and ends in the -2 path with a null result.
				JSONArray jsonArray = new JSONArray(response.data);
				final int length = jsonArray.length();
				Gson gson = new Gson();
				for(int i = 0; i < length; i++)
				{
                    WbMsgActivityItemDO item;
					String jsonString = jsonArray.getString(i);
					item = gson.fromJson(jsonString, WbMsgActivityItemDO.class);
                    if(item != null) {
                        if(i>0){
                            //第一个活动项显示，其他活动项目前不显示。
                            item.isDelete=1;
                        }
                        contentList.add(item);
                    }
				}
				if(listener != null)
					listener.onDataReceived(0, response.getRet(), contentList);
			}
		}catch(Throwable t)
		{
			WBLog.logException(t);
			if(listener != null)
				listener.onDataReceived(-2, -1);
			contentList = null;
		}		
		return contentList;
	}	
	
}
