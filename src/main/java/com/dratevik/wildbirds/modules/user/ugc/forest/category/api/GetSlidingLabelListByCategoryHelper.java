/*
 * Requests the sliding labels for a category and reports the outcome only through the listener
 * from getListener. parseResponse returns null on every path. The listener receives -1 with the
 * server ret on failure, 0 with the ret and no list when data is blank, 0 with the ret and the
 * parsed labels on success, and -2 with -1 when an exception is thrown.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.video.api.WbMsgSlidingLabelItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/***
 * 根据专题id获取分类滑动标签
 */
public class GetSlidingLabelListByCategoryHelper extends WbApiBaseHelper {
	
	public GetSlidingLabelListByCategoryHelper(WbMsgGetSlidingLabelListByCategoryReq req) {
		super(req);
	}

	@Override
	protected String getApiName() {
		return "wb_api_get_slidinglabel_list_by_category";
	}

	@Override
	protected String getApiVersion() {
		return "1.0.0";
	}

	@Override
	public Object parseResponse(byte[] response) {
		 OnDataReceivedListener listener = getListener();
		 try {
			 WBApiResponse wbResp = new WBApiResponse(response);
			 if(!wbResp.isSuccess()){
				 if(listener != null){
					 listener.onDataReceived(-1, wbResp.getRet());
				 }
				 return null;
			 }
			 if (StringUtil.isBlank(wbResp.data)) {
				 if(listener != null){
					 listener.onDataReceived(0, wbResp.getRet());
				 }
				 return null;
			 }
			 // Null entries from Gson are skipped, so the list can be shorter than the array.
			 List<WbMsgSlidingLabelItemDO> slidingLabelItems = new ArrayList<WbMsgSlidingLabelItemDO>();
			 JSONArray array = new JSONArray(wbResp.data);
			 Gson gson = new Gson();
			 for (int i = 0, len = array.length(); i < len; i++) {
				 WbMsgSlidingLabelItemDO channel = gson.fromJson(array.getString(i),
						 WbMsgSlidingLabelItemDO.class);
				 if (channel != null) {
					 slidingLabelItems.add(channel);
				 }
			 }
			 if(listener != null){
				 // With no listener set, the parsed labels are discarded.
				 listener.onDataReceived(0, wbResp.getRet(), slidingLabelItems);
			 }
		 } catch (Throwable t) {
			 WBLog.logException(t);
			 if (listener != null) {
				 // Covers malformed JSON, an unreadable response and errors thrown by the listener
				 // itself.
				 listener.onDataReceived(-2, -1);
			 }
		 }
		return null;
	}
}
