/*
 * Loads a paged list of geek items from the wb_api_get_geek_list endpoint and serves it to a list
 * view through the IListLogic fetch methods. fetchList turns the item offset into a page number
 * and stores it, with the page size, in pageIndex and pageSize. Because buildParams reads those
 * fields, they are set before getUrl and getBody are called. Responses from the network and from
 * the cache both go through handleResponse, which parses them with parseGeekItems. Only the
 * response for index 0 is written to the cache, keyed by that index.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGeekItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GeekBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

	private static final String apiName = "wb_api_get_geek_list";
	private static final String apiVersion = "1.0.0";
	private int pageIndex;
	private int pageSize;

	/**
	 * Gives the same result as handleResponse's parse step: a List<GeekItem>, or null when the
	 * call failed or could not be parsed.
	 */
	@Override
	public Object parseResponse(byte[] result) {
		return parseGeekItems(result);
	}
	
	@Override
	protected String getApiPath() {
		return apiName;
	}

	@Override
	protected String getMethodName() {
		return apiVersion;
	}

	/**
	 * The page request is serialized to JSON and then stored as a string inside the outer request,
	 * so the data field holds JSON within JSON.
	 */
	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgListReq msgReq = new WbMsgListReq();
		msgReq.pageIndex = pageIndex;
		msgReq.pageSize = pageSize;

		WBApiRequest apiReq = new WBApiRequest();
		apiReq.apiName = apiName;
		apiReq.version = apiVersion;
		apiReq.data = gson.toJson(msgReq);

		String string = gson.toJson(apiReq);
		return string;
	}

	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchList(int index, int count) {
		WBListDataLogic.IListLogic.ListResponse response = null;
		// Integer division turns the item offset into a zero-based page, e.g. index 40 with count
		// 20 gives page 2, and index 45 also gives page 2; a count of zero throws
		// ArithmeticException.
		pageIndex = index / count;
		pageSize = count;
		String uri = getUrl();
		byte[] params = getBody();
		byte[] data = connector.request(uri, params);
		// Passing index == 0 means only the first page's response overwrites its cache entry.
		response = handleResponse(data, index, index == 0);
		return response;
	}

	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchCache(int index, int count) {
		String key = getCacheKey(index);
		byte[] data = IOUtils.getBytes(key);
		WBListDataLogic.IListLogic.ListResponse response = null;
		// A missing or empty cache entry yields null rather than a default response, and cached
		// data is never written back to the cache.
		if ((data != null) && (data.length != 0)) {
			response = handleResponse(data, index, false);
		}
		return response;
	}

	private WBListDataLogic.IListLogic.ListResponse handleResponse(byte[] data, int index, boolean writeCache) {
		WBListDataLogic.IListLogic.ListResponse response = null;
		List<GeekItem> geekLists = parseGeekItems(data);
		// Null means the call failed or its body could not be parsed; an empty list still counts
		// as success.
		if (geekLists == null) {
			response = getDefaultResponse();
		} else {
			if (writeCache) {
				String key = getCacheKey(index);
				IOUtils.putBytes(key, data);
			}
			response = new WBListDataLogic.IListLogic.ListResponse();
			response.success = true;
			response.items = geekLists;
		}

		return response;
	}

	/**
	 * Returns null if the API reports failure or any exception is thrown, an empty list if the
	 * call succeeded with blank data, and otherwise one GeekItem per array element that Gson maps
	 * to a non-null object.
	 */
	public List<GeekItem> parseGeekItems(byte[] result) {
		List<GeekItem> geekItems = null;
		WBApiResponse apiResult;
		try {

			apiResult = new WBApiResponse(result);
			if (apiResult.isSuccess()) {
				geekItems = new ArrayList<GeekItem>();
				if (!StringUtil.isBlank(apiResult.data)) {
					// 包装成DO
					GeekItem spot;
					WbMsgGeekItemDO weDo;
					Gson gs = new Gson();
					JSONArray array = new JSONArray(apiResult.data);
					int count = array.length();
					for (int i = 0; i < count; i++) {
						// Each array element is read as a string and deserialized on its own;
						// elements that Gson maps to null are skipped.
						weDo = gs.fromJson(array.getString(i), WbMsgGeekItemDO.class);
						if (weDo != null) {
							spot = new GeekItem(weDo);
							geekItems.add(spot);
						}
					}
				}
			}
		} catch (Throwable e) {
			geekItems = null;
			WBLog.logException(e);
		}
		return geekItems;
	}

	/**
	 * The key uses the item index as given, e.g. index 0 gives geek_page_data_0; the forest tab's
	 * recommended geeks keep forest_page_data_0.
	 */
	private String getCacheKey(int index) {
		int page = index;
		String key = "geek_page_data_" + page;
		return key;
	}

}
