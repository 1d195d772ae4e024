/*
 * Fetches a page of self pictures via wb_api_self_picture_list and turns each array element into a
 * SelfPictureItem. No listener is used, so the caller gets the list only as the return value. That
 * value is null on server failure or on any exception, and may be empty on success.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class SelfPictureListHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_self_picture_list";
	private static final String apiVersion = "1.0.0";
	
	public SelfPictureListHelper(WbMsgSelfPictureReq req) {
		super(req);
		// The constructor resets paging to index 0 with 20 items per page, so values the caller
		// set before construction are replaced.
		req.pageIndex = 0;
		req.pageSize = 20;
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
		ArrayList<SelfPictureItem> contentList = null;
		try{
			WBApiResponse response = new WBApiResponse(responseData); 
			if(response.isSuccess()){
				contentList = new ArrayList<SelfPictureItem>();
				JSONArray jsonArray = new JSONArray(response.data);
				final int length = jsonArray.length();
				Gson gson = new Gson();
				for(int i = 0; i < length; i++)
				{
					String jsonString = jsonArray.getString(i);
					WbMsgCommonItemDO item = gson.fromJson(jsonString, WbMsgCommonItemDO.class);
					// Null items and items with a negative typeId are dropped. An element with
					// typeId -1 is skipped, while one with 0 is kept.
					if(item != null && item.typeId >= 0)
						contentList.add(new SelfPictureItem(item));
				}
			}
		}catch(Throwable t)
		{
			WBLog.logException(t);
			contentList = null;
		}		
		
		
		return contentList;
	}
}
