/*
 * Loads one page of mixed category content from the server and turns it into list display items.
 * fetchList turns the list's start offset and step into a page index and page size, stores them in
 * fields that buildParams reads, sends the request through the inherited connector, and passes the
 * raw bytes to buildResponse. parseContentItems keeps only goods, information and video entries
 * and skips UGC information entries. A null result from parsing means failure and becomes the
 * default response; an empty list means success with no items.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetCategoryListByCategoryBusiness extends BaseBusiness implements WBListDataLogic.IListLogic{
	private long categoryId;
	private long itemId;
	//分页大小
	private int pageSize;
	private int pageIndex;
	
	@Override
	public Object parseResponse(byte[] response) {
		// Returns the same list, or null, that parseContentItems produces.
		return parseContentItems(response);
	}

	public GetCategoryListByCategoryBusiness(long categoryId, long itemId){
		super();
		this.categoryId = categoryId;
		this.itemId = itemId;
	}
	
	@Override
	protected String getApiPath() {
		return "wb_api_get_category_list_by_category";
	}

	@Override
	protected String getMethodName() {
		return "1.0.0";
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgGetCategoryListByCategoryReq req = new WbMsgGetCategoryListByCategoryReq();
		req.pageIndex = pageIndex;
		req.pageSize = pageSize;
		req.categoryId = this.categoryId;
		req.id = this.itemId;
		WBApiRequest wbReq = new WBApiRequest();
		wbReq.apiName = getApiPath();
		wbReq.version = getMethodName();
		// The request object is serialized twice: it becomes a JSON string stored in the
		// envelope's data field, and then the whole envelope is serialized as the body.
		wbReq.data = gson.toJson(req);
		String body = gson.toJson(wbReq);
		return body;
	}

	public List<ContentUIItem> parseContentItems(byte[] response){
		List<ContentUIItem> items = null;
		try {
			WBApiResponse wbResp = new WBApiResponse(response);
			// A failed response leaves items null; a successful one with blank data returns an
			// empty list instead.
			if (wbResp.isSuccess()) {
				items = new ArrayList<ContentUIItem>();
				if(!StringUtil.isBlank(wbResp.data)) {
					JSONArray array = new JSONArray(wbResp.data);
					Gson gson = new Gson();
					for (int i = 0, len = array.length(); i < len; i++) {
						WbMsgCommonItemDO item = gson.fromJson(array.getString(i),
								WbMsgCommonItemDO.class);
						if (item != null) {
							// Information entries flagged as UGC (isUgc 1, type 1) are dropped
							// before type mapping.
							if(item.isUgc == 1 && item.type == 1){
								continue;
							}
							ContentUIItem uiItem = new ContentUIItem();
							// Type 0 maps to goods, 1 to information and 4 to video; any other
							// type is skipped, so the result can be shorter than the server array.
							if(item.type  == 0){
								GoodsItem goodsItem = new GoodsItem(item);
								uiItem.type = 0;
								uiItem.goodsItem = goodsItem;
							}else if(item.type  == 1){
								InformationItem infoItem = new InformationItem(item);
								uiItem.type = 1;
								uiItem.informationItem = infoItem;
							}else if(item.type  == 4){
								VideoItem videoItem = new VideoItem(item);
								uiItem.type = 4;
								uiItem.videoItem = videoItem;
							}else{
								continue;
							}
							items.add(uiItem);
						}
					}
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			// Any parse error discards the entries already collected, so the caller sees a failure
			// rather than a partial page.
			items = null;
		}
		return items;
	}

	@Override
	public ListResponse fetchList(int start, int step) {
		// Integer division gives the page: start 40 with step 20 is page 2, and start 30 with step
		// 20 is page 1. A step of 0 throws ArithmeticException here.
		this.pageIndex = start / step;
		this.pageSize = step;
		byte[] response = connector.request(getUrl(), getBody());

		return buildResponse(response, start);
	}
	
	@Override
	public ListResponse fetchCache(int start, int step) {
		// No cache is kept; this always returns null.
		return null;
	}

	private ListResponse buildResponse(byte[] statusData, int pageIndex) {
		ListResponse longsR;
		List<ContentUIItem> items = parseContentItems(statusData);
		// Null means the request failed or could not be parsed, so the base class default response
		// is returned.
		if (items == null) {
			longsR = getDefaultResponse();
		} else {
			longsR = new ListResponse();
			longsR.success = true;
			longsR.items = items;
		}
		return longsR;
	}

}
