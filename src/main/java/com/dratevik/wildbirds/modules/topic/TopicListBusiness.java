/*
 * Fetches a paged list of topic and video entries from a JSON API, turns them into list UI items,
 * and keeps each page's raw response bytes in a cache keyed by offset. fetchList stores the paging
 * values that buildParams later reads into the request body, so they must be set before the
 * request goes out. The network path and the cache path both go through buildListResponse and
 * parseTopicItems, but only the network path writes to the cache.
 */
package com.dratevik.wildbirds.modules.topic;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TopicListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
	private static final String logTag = "TopicListBusiness";
	
	private static final String apiName = "wb_api_get_topiclist"; 
	private static final String apiVersion = "3.5.0";
	
	private int pageIndex;
	private int pageSize;
	
	@Override
	public Object parseResponse(byte[] data) {
		return parseTopicItems(data);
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
	 * 获取请求的body
	 */
	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgListReq req = new WbMsgListReq();
		req.pageIndex = pageIndex;
		req.pageSize = pageSize;
		
		WBApiRequest apiReq = new WBApiRequest();
		apiReq.apiName = apiName;
		apiReq.version = apiVersion;
		apiReq.data = gson.toJson(req);
		
		return gson.toJson(apiReq);
	}

	@Override
	public ListResponse fetchList(int offset, int pageSize) {
		// Converts the offset to a page number by integer division, e.g. offset 40 with pageSize
		// 20 gives page 2, and offset 30 also gives page 1. A pageSize of 0 throws
		// ArithmeticException.
		this.pageIndex = offset/pageSize;
		this.pageSize = pageSize;
		byte[] data = connector.request(getUrl(), getBody());
		// Only the first page (offset 0) is written to the cache.
		ListResponse resp = buildListResponse(data, offset, offset == 0);
		return resp;
	}
	
	@Override
	public ListResponse fetchCache(int offset, int pageSize) {
		byte[] data = IOUtils.getBytes(cacheKey(offset));
		// A missing or empty cache entry returns null rather than the default response.
		if(data == null || data.length == 0) {
			return null;
		}
		ListResponse resp = buildListResponse(data, offset, false);
		return resp;
	}
	
	/**
	 * 根据获取到数据，生成返回结构
	 * @param data
	 * @param offset
	 * @param shouldCache
	 */
	private ListResponse buildListResponse(byte[] data, int offset, boolean shouldCache) {
		List<TopicUIItem> list = parseTopicItems(data);
		ListResponse resp = null;
		// A parse failure returns the default response before caching, so a failed response never
		// replaces cached bytes.
		if(list == null) {
			resp = getDefaultResponse();
			return resp;
		} else {
			if(shouldCache) {
				IOUtils.putBytes(cacheKey(offset), data);
			}
		}
		resp = new ListResponse();
		resp.success = true;
		resp.items = list;
		return resp;
	}
	
	private String cacheKey(int offset) {
		// One entry per offset, e.g. offset 20 gives "topic_list_data_20".
		return "topic_list_data_" + offset;
	}
	
	/**
	 * 解析数据
	 * @param data
	 */
	public List<TopicUIItem> parseTopicItems(byte[] data) {
		try {
			WBApiResponse resp = new WBApiResponse(data);
			// A non-success response falls through to return null. A success with blank data
			// returns an empty list.
			if(resp.isSuccess()) {
				List<TopicUIItem> list = new ArrayList<TopicUIItem>();
				if(!StringUtil.isBlank(resp.data)) {
					Gson gson = new Gson();	
					//获取data字段
					JSONArray array = new JSONArray(resp.data);
					int count = array.length();
					for (int i = 0; i < count; i++) {
						// Each array element is read as a JSON string and decoded on its own.
						String item = array.getString(i);
						WbMsgCommonItemDO itemDO = gson.fromJson(item, WbMsgCommonItemDO.class);
						// Entries with a negative typeId are dropped. Type 2 becomes a topic item,
						// and types 4 and 8 become video items.
						if(itemDO != null && itemDO.typeId >= 0) {
							TopicUIItem uiItem = new TopicUIItem();
							if(itemDO.type == 2) {
								TopicItem topicItem = new TopicItem(itemDO);
								uiItem.type = 2;
								uiItem.topicItem = topicItem;
								
							} else if(itemDO.type == 4) {
								VideoItem videoItem = new VideoItem(itemDO);
								uiItem.type = 4;
								uiItem.videoItem = videoItem;
							} else if(itemDO.type == 8) {
								VideoItem videoItem = new VideoItem(itemDO);
								uiItem.type = 8;
								uiItem.videoItem = videoItem;
							} else {
								// unsupported item types are skipped
								continue;
							}
							list.add(uiItem);
						}
					}
				}
				return list;
			}
		} catch (Throwable t) {
			// Any error in parsing is logged, and null is returned, as for a non-success response.
			WBLog.logException(t);
		}
		return null;
	}
}
