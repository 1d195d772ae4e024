/*
 * Fetches a user list from the wb_api_get_coin_list call (version 2.1.0) and decodes each array
 * element into a WbMsgUserItemDO with Gson. The result goes both to the listener and to the return
 * value. On success the listener gets 0 with the list. On server failure it gets -1 with the ret
 * code and null is returned. On any exception it gets -2 with ret -1 and null is returned.
 */
package com.dratevik.wildbirds.modules.common.api.user.rank;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetRankListHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_get_coin_list";
	private static final String apiVersion = "2.1.0";
	
	public GetRankListHelper(WbMsgGetRankListReq req) {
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

		ArrayList<WbMsgUserItemDO> contentList = null;
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(!response.isSuccess()){
				if(listener != null)
					listener.onDataReceived(-1, response.getRet());
			}else{
				contentList = new ArrayList<WbMsgUserItemDO>();
				// A blank data string yields an empty list rather than null, so every success path
				// hands the listener a non-null list.
				if(StringUtil.isBlank(response.data))
				{
					if(listener != null)
						listener.onDataReceived(0, response.getRet(), contentList);
				}else
				{
					JSONArray jsonArray = new JSONArray(response.data);
					final int length = jsonArray.length();
					Gson gson = new Gson();
					for(int i = 0; i < length; i++)
					{
						// Each element is fetched as a string and parsed by Gson on its own. Null
						// results are skipped, so the list can be shorter than the array, e.g. 3
						// elements with one null give 2 items.
						String jsonString = jsonArray.getString(i);
						WbMsgUserItemDO item = gson.fromJson(jsonString, WbMsgUserItemDO.class);
						if(item != null)
							contentList.add(item);
					}
					
					if(listener != null)
						listener.onDataReceived(0, response.getRet(), contentList);
				}				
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
