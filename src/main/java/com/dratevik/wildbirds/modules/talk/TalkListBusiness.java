/*
 * Loads talk topic pages for WBListDataLogic. fetchList turns offset and count into page fields,
 * which buildParams serialises with Gson into the request. fetchCache replays stored bytes. Both
 * routes go through handlePage and parseTalkItems, so cached and network pages are parsed the same
 * way, and only a network fetch at offset 0 writes the cache.
 */
package com.dratevik.wildbirds.modules.talk;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 话题列表的业务类
 */
public class TalkListBusiness extends BaseBusiness implements IListLogic {

	private static final String API_NAME = "wb_api_get_talk_topic_list";

	private static final String API_VERSION = "1.0.0";

	private int pageSize;

	private int pageIndex;

	@Override
	public Object parseResponse(byte[] rsp) {
		return parseTalkItems(rsp);
	}

	@Override
	protected String getApiPath() {
		return API_NAME;
	}

	@Override
	protected String getMethodName() {
		return API_VERSION;
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgListReq talkListReq = new WbMsgListReq();
		talkListReq.pageIndex = pageIndex;
		talkListReq.pageSize = pageSize;

		WBApiRequest apiRequest = new WBApiRequest();
		apiRequest.apiName = API_NAME;
		apiRequest.version = API_VERSION;
		apiRequest.data = gson.toJson(talkListReq);

		return gson.toJson(apiRequest);
	}

	/**
	 * 解析返回的话题数据列表
	 */
	public List<TalkItem> parseTalkItems(byte[] rsp) {
		List<TalkItem> retList = null;
		try {

			WBApiResponse apiResponse = new WBApiResponse(rsp);
			if (!apiResponse.isSuccess()) {
				return null;
			}

			Gson gson = new Gson();
			retList = new ArrayList<>();

			// Each array element is read back as text and mapped by Gson; null items and those
			// with a negative typeId are dropped, so an empty array gives an empty list while a
			// failed response or any thrown error gives null.
			JSONArray jsonArr = new JSONArray(apiResponse.data);
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {
				WbMsgCommonItemDO commonItemDO = gson.fromJson(jsonArr.getString(i), WbMsgCommonItemDO.class);
				if (commonItemDO != null && commonItemDO.typeId >= 0) {
					TalkItem talkItem = new TalkItem(commonItemDO);
					retList.add(talkItem);
				}
			}

		} catch (Throwable e) {

			WBLog.logException(e);
			retList = null;
		}

		return retList;
	}

	@Override
	public ListResponse fetchList(int offset, int count) {
		// Integer division maps offset to a page: offset 40 with count 20 gives page 2, and offset
		// 30 gives page 1; count must be non-zero. The fields are set before the body is built
		// because buildParams reads them.
		pageIndex = offset / count;
		pageSize = count;
		byte[] rsp = connector.request(getUrl(), getBody());
		return handlePage(rsp, offset, offset == 0);
	}

	@Override
	public ListResponse fetchCache(int offset, int count) {
		byte[] localdata = IOUtils.getBytes(getCacheKey(offset));
		if (localdata != null && localdata.length != 0) {
			return handlePage(localdata, offset, false);
		} else {
			return null;
		}
	}

	/* 进行数据处理 */
	private ListResponse handlePage(byte[] responseData, int offset, boolean saveCache) {
		List<TalkItem> list = parseTalkItems(responseData);
		ListResponse result;
		if (list == null) {
			// A null parse result, from a failed response or a parse error, becomes the base
			// class's default response rather than a success.
			result = getDefaultResponse();
		} else {

			if (saveCache) {
				// The raw response bytes are stored, not the parsed list, under the key
				// talk_page_data_0, since only offset 0 reaches here with saveCache set.
				IOUtils.putBytes(getCacheKey(offset), responseData);
			}

			result = new ListResponse();
			result.success = true;
			result.items = list;
		}

		return result;
	}

	private String getCacheKey(int offset) {
		return "talk_page_data_" + offset;
	}
}
