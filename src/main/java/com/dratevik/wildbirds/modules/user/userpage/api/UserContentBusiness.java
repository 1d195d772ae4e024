/*
 * Fetches a user's content list page by page, for whichever of three endpoints the constructor
 * names; the public constants give their names and versions. fetchList sets the page fields, and
 * buildParams serializes them with the user name before the request is sent. The JSON array reply
 * becomes ContentUIItem wrappers, each holding a goods, information or KOL item. No cache is kept.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserContentBusiness extends BaseBusiness implements WBListDataLogic.IListLogic{
	
	public static final String ugcItemByUserApi = "wb_api_get_ugcitem_by_user";
    public static final String ugcItemByUserVersion = "3.1.0";
    public static final String notPassByUserApi = "wb_api_get_ugcitem_not_pass_by_user";
    public static final String notPassByUserVersion = "1.0.0";
    public static final String kolItemListByUserApi= "wb_api_get_kol_item_list_by_user";
    public static final String kolItemListByUserVersion = "1.0.0";
	
    private String userName;  
    private int pageSize; 
    private int pageIndex; 
    private String apiName;
    private String version;
    
	

	/**
	 * apiName and version go out unchanged as the request's api name and version in buildParams.
	 */
	public UserContentBusiness(String apiName, String version, String userName) {
		super();
		this.apiName = apiName;
		this.version = version;
		this.userName = userName;
	}

	@Override
	protected String getApiPath() {
		return apiName;
	}

	@Override
	protected String getMethodName() {
		return version;
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgUserContentReq request = new WbMsgUserContentReq();
		request.userName=userName;
		request.pageIndex = pageIndex;
        request.pageSize = pageSize;
		WBApiRequest office = new WBApiRequest();
		office.apiName = getApiPath();
		office.version = getMethodName();
		office.data = gson.toJson(request);
		return gson.toJson(office);
	}
	
	public List<ContentUIItem> parseContentList(byte[] rawBytes) {
		try {
			WBApiResponse response = new WBApiResponse(rawBytes);
			if (!response.isSuccess()) {
				return null;
			}
			List<ContentUIItem> mObjects = new ArrayList<ContentUIItem>();
			// Blank data yields an empty list, which toListResponse treats as a successful page
			// with no items, not a failure.
			if ( StringUtil.isBlank(response.data)) {
				return mObjects;
			}
			JSONArray array = new JSONArray(response.data);
			Gson gson = new Gson();
			int length = array.length();
			for(int i = 0; i < length; i++) {
				WbMsgCommonItemDO wbMsgCommonItemDO = gson.fromJson(array.getString(i), WbMsgCommonItemDO.class);
				// A negative typeId drops the item, while typeId 0 is kept here, unlike the photo
				// list, which needs a positive one.
				if (wbMsgCommonItemDO == null || wbMsgCommonItemDO.typeId < 0) {
					continue;
				}

				// UGC items of type 1 are left out
				if (wbMsgCommonItemDO.isUgc == 1 && wbMsgCommonItemDO.type == 1) {
					continue;
				}
				ContentUIItem item = null;
				Object o = null;
				// Type 0 becomes a goods item, 1 an information item and 7 a KOL item, with
				// ContentUIItem.type set to the same number; any other type is dropped. For
				// example, isUgc 0 with type 1 becomes an information item, while isUgc 1 with
				// type 1 was already skipped above.
				if (wbMsgCommonItemDO.type == 0) {
					o = new GoodsItem(wbMsgCommonItemDO);
					item = new ContentUIItem();
					item.type = 0;
					item.goodsItem = (GoodsItem) o;
				} else if(wbMsgCommonItemDO.type == 1) {
					o = new InformationItem(wbMsgCommonItemDO);
					item = new ContentUIItem();
					item.type = 1;
					item.informationItem = (InformationItem) o;
				} else if (wbMsgCommonItemDO.type == 7) {
					o = new KolItem(wbMsgCommonItemDO);
					item = new ContentUIItem();
					item.type = 7;
					item.kolItem = (KolItem) o;
				} else {
					continue;
				}
                mObjects.add(item);
			}
			return mObjects;
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		return null;
	}

	@Override
	public Object parseResponse(byte[] rawBytes) {
		return parseContentList(rawBytes);
	}

	@Override
	public ListResponse fetchList(int offset, int count) {
		// offset divided by count gives the page index, for example offset 60 with count 20 is
		// page 3; a count of 0 makes the division throw.
		this.pageIndex=offset/count;
		this.pageSize=count;
        return toListResponse(connector.request(getUrl(), getBody()), offset, false);
	}

	@Override
	public ListResponse fetchCache(int offset, int count) {
		return null;
	}

	private ListResponse toListResponse(byte[] rawBytes, int offset, boolean fromCache) {
		List<ContentUIItem> datas = parseContentList(rawBytes);
		if (datas == null) {
			return getDefaultResponse();
		}
        ListResponse response = new ListResponse();
        response.success = true;
        response.items = datas;
        return response;
	}
}
