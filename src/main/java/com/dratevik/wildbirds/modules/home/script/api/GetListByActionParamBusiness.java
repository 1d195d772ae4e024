/*
 * Builds a paged list request that carries an action-parameter string, sends it through the
 * inherited connector, and turns the reply into ContentUIItem objects. fetchList stores the page
 * index and size in fields before it calls connector.request, because buildParams reads those
 * fields when it builds the request body. parseItems decodes the reply and filters it.
 * buildListResponse wraps the result: a null list means failure, and any other list, even an empty
 * one, means success.
 */
package com.dratevik.wildbirds.modules.home.script.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.datatype.WebItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 返回ContentUIItem列表的通用对象
 */
public class GetListByActionParamBusiness extends BaseBusiness implements IListLogic{
	/**
	 * Holds the constructor argument and is sent unchanged as actionParamStr on every page
	 * request.
	 */
	private String actionParam;
	// page index
	private int pageIndex;
	// current page data size
	private int pageSize;
	
	private static final String API_NAME = "wb_api_get_list_by_actionparam";
	private static final String API_VERSION = "1.0.0";
	
	public GetListByActionParamBusiness(String url) {
		this.actionParam = url;
	}
	
	@Override
	protected String getApiPath() {
		return API_NAME;
	}

	@Override
	protected String getMethodName() {
		return API_VERSION;
	}

	/**
	 * The body is encoded twice: the paging request is turned into a JSON string and stored in
	 * request.data, and then the whole envelope is serialized again.
	 */
	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		
		WbMsgGetListByActionParamReq req = new WbMsgGetListByActionParamReq();
		req.pageIndex = pageIndex;
		req.pageSize = pageSize;
		req.actionParamStr = actionParam;
		
		WBApiRequest request = new WBApiRequest();
		request.apiName = getApiPath();
		request.version = getMethodName();
		request.data = gson.toJson(req);

		return gson.toJson(request);
	}

	/**
	 * Returns null when the response reports failure or anything throws, an empty list when data
	 * is blank, and otherwise the items that pass the checks below, in array order.
	 */
	public List<ContentUIItem> parseItems(byte[] output) {
		List<ContentUIItem> returnList = null;
		try {
			WBApiResponse response = new WBApiResponse(output);
			if(!response.isSuccess()){
				return null;
			}

			returnList = new ArrayList<ContentUIItem>();
			
			if(StringUtil.isBlank(response.data)){
				return returnList;
			}else{
				JSONArray jsonArray = new JSONArray(response.data);
				int arraySize = jsonArray.length();
				Gson gson = new Gson();
				for(int i = 0;i < arraySize;i++){
					// Each array element is read as a string and parsed by Gson on its own, so one
					// null result skips only that element.
					String json = jsonArray.getString(i);
					WbMsgCommonItemDO itemDO = gson.fromJson(json, WbMsgCommonItemDO.class);
					if(itemDO == null){
						continue;
					}
					//合法性判断
					if(itemDO.typeId < 0){
						continue;
					}
					// User-generated items of type 1 are dropped, while user-generated items of
					// other types are kept.
					if(itemDO.isUgc == 1 && (itemDO.type == 1)){
						continue;
					}
					
					ContentUIItem uiItem = new ContentUIItem();
					// Type codes 0 to 5 each map to one item class, and uiItem.type keeps the same
					// code, so the UI can pick the matching field.
					if(itemDO.type == 0) {
						GoodsItem goodsItem = new GoodsItem(itemDO);
						uiItem.type = 0;
						uiItem.goodsItem = goodsItem;
					} else if(itemDO.type == 1) {
						InformationItem infoItem = new InformationItem(itemDO);
						uiItem.type = 1;
						uiItem.informationItem = infoItem;
					} else if(itemDO.type == 2) {
						TopicItem topicItem = new TopicItem(itemDO);
						uiItem.type = 2;
						uiItem.topicItem = topicItem;
					} else if(itemDO.type == 3) {
						WebItem webItem = new WebItem(itemDO);
						uiItem.type = 3;
						uiItem.webItem = webItem;
					} else if(itemDO.type == 4) {
						VideoItem videoItem = new VideoItem(itemDO);
						uiItem.type = 4;
						uiItem.videoItem = videoItem;
					} else if(itemDO.type == 5){
						TalkItem talkItem = new TalkItem(itemDO);
						uiItem.type = 5;
						uiItem.talkItem = talkItem;
					} else {//不支持的type，不加入返回队列
						continue;
					}
					returnList.add(uiItem);
				}
			}
		} catch (Throwable tr) {
			WBLog.logException(tr);
			returnList = null;
		}
		
		return returnList;
	}

	@Override
	public ListResponse fetchList(int startIndex, int pageSize) {
		// Integer division turns an offset into a page number: startIndex 40 with pageSize 20
		// gives page 2, and 45 also gives page 2. A pageSize of 0 throws ArithmeticException.
		this.pageIndex = startIndex / pageSize;
		this.pageSize = pageSize;
		byte[] output = connector.request(getUrl(), getBody());
		
		ListResponse response = buildListResponse(output, startIndex);
        return response;
	}

	@Override
	public ListResponse fetchCache(int startIndex, int pageSize) {
		return null;
	}
	
	@Override
	public Object parseResponse(byte[] output) {
		return parseItems(output);
	}
	
	private ListResponse buildListResponse(byte[] response,int startIndex){
		ListResponse listResponse = null;
		List<ContentUIItem> items = parseItems(response);
		if (items == null) {
			listResponse = getDefaultResponse();
		} else {
			listResponse = new ListResponse();
			listResponse.success = true;
			listResponse.items = items;
		}
		return listResponse;
	}
	
}
