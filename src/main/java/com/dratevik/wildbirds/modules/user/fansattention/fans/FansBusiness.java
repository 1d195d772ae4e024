/*
 * Supplies the paged follower list to WBListDataLogic. fetchList stores the page index and size in
 * fields, and buildParams reads them to build the JSON request body. It then sends the request
 * through the inherited connector and parses the reply into WbMsgUserItemDO items. No cache is
 * kept, so fetchCache always yields null.
 */
package com.dratevik.wildbirds.modules.user.fansattention.fans;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FansBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

	private static final String apiName = "wb_api_get_fans_list";
	private static final String apiVersion = "2.1.0";
	/**
	 * These fields are written by fetchList just before each request and read by buildParams. They
	 * have no meaning outside that call.
	 */
	private int pageIndex;
	private int pageSize;

	@Override
	public Object parseResponse(byte[] data) {
		return parseFansList(data);
	}

	@Override
	protected String getApiPath() {
		return apiName;
	}

	@Override
	protected String getMethodName() {
		return apiVersion;
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgListReq listReq = new WbMsgListReq();
		listReq.pageIndex = pageIndex;
		listReq.pageSize = pageSize;

		WBApiRequest request = new WBApiRequest();
		request.apiName = apiName;
		request.version = apiVersion;
		// The page request is serialized to a JSON string and stored in data. That string is then
		// escaped again inside the outer request JSON.
		request.data = gson.toJson(listReq);
		return gson.toJson(request);
	}

	/**
	 * This method has three outcomes. It returns null when the response reports failure or
	 * anything throws, and an empty list when data is blank. Otherwise it returns one item per
	 * array element that Gson parses to a non-null object.
	 */
	public List<WbMsgUserItemDO> parseFansList(byte[] data) {
		try {
			WBApiResponse response = new WBApiResponse(data);
			if (!response.isSuccess()) {
				return null;
			}

			List<WbMsgUserItemDO> list = new ArrayList<WbMsgUserItemDO>();
			if (StringUtil.isBlank(response.data)) {
				return list;
			}

			JSONArray jsonArray = new JSONArray(response.data);
			int length = jsonArray.length();
			Gson gson = new Gson();
			for (int i = 0; i < length; i++) {
				WbMsgUserItemDO temp;
				// Each element is taken as a string, meaning an object element's JSON text, and
				// mapped with Gson.
				temp = gson.fromJson(jsonArray.getString(i), WbMsgUserItemDO.class);
				// 解析为null的条目不放入list
				if (temp != null) {
					list.add(temp);
				}
			}

			return list;
		} catch (Throwable throwable) {
			WBLog.logException(throwable);
		}

		return null;
	}

	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchList(int start, int count) {
		// Integer division turns an item offset into a page number. For example, start 40 with
		// count 20 gives page 2, and start 0 gives page 0. A count of 0 would throw
		// ArithmeticException here.
		pageIndex = start / count;
		pageSize = count;
		byte[] data = connector.request(getUrl(), getBody());
		return buildListResponse(data, start, false);
	}

	private WBListDataLogic.IListLogic.ListResponse buildListResponse(byte[] data, int start, boolean isResponseToThisStart) {
		List<WbMsgUserItemDO> topic = parseFansList(data);
		// A failed or unparseable response falls back to the base class's default response instead
		// of an empty success.
		if (topic == null) {
			return getDefaultResponse();
		}

		WBListDataLogic.IListLogic.ListResponse response = new WBListDataLogic.IListLogic.ListResponse();
		response.success = true;
		response.items = topic;
		return response;
	}

	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchCache(int start, int count) {
		return null;
	}

}
