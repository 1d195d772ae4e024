/*
 * Fetches the fans list. Instead of passing a request object, it overrides buildRequestJson to
 * wrap a fixed list request in a WBApiRequest envelope. Its parsing returns the list of
 * WbMsgUserItemDO directly and calls no listener.
 */
package com.dratevik.wildbirds.modules.common.api.user.fans;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFansListHelper extends WbApiBaseHelper {

	private static final String apiName  = "wb_api_get_fans_list";
	private static final String version = "1.0.0";

	public GetFansListHelper() {
		super(null);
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
	protected String buildRequestJson() {
		Gson gson = new Gson();
		WbMsgListReq req = new WbMsgListReq();
		// Every request asks for page index 0 with a page size of 20.
		req.pageIndex = 0;
		req.pageSize = 20;
		WBApiRequest apiRequest = new WBApiRequest();
		apiRequest.apiName = apiName;
		apiRequest.version = version;
		// The list request is serialized first and stored as a string in the data field, so it
		// sits nested as text inside the outer JSON.
		apiRequest.data = gson.toJson(req);
		return gson.toJson(apiRequest);
	}

	@Override
	public Object parseResponse(byte[] data) {
		ArrayList<WbMsgUserItemDO> result = null;
		try {
			WBApiResponse response = new WBApiResponse(data);
			// The results are null for a failed reply or any exception, and an empty list when a
			// successful reply has blank data. Otherwise there is one entry per element that Gson
			// does not yield as null.
			if (response.isSuccess()) {
				result = new ArrayList<>();

				if(!StringUtil.isBlank(response.data)) {
					JSONArray jsonArray = new JSONArray(response.data);
					int size = jsonArray.length();
					Gson gson = new Gson();
					for (int i = 0; i < size; ++i) {
						WbMsgUserItemDO userItemDO = gson.fromJson(jsonArray.getString(i), WbMsgUserItemDO.class);
						if(userItemDO != null) {
							result.add(userItemDO);
						}
					}

				}
			}
		}
		catch  (Throwable e) {
			WBLog.logException(e);
			result = null;
		}
		return result;
	}
}
