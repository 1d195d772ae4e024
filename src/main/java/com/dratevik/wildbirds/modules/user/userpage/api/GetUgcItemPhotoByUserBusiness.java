/*
 * Loads one user's photo items page by page for a list view. fetchList stores the page index and
 * size that buildParams serializes into the request, then sends it through the connector. The
 * reply is parsed into SelfPictureItem objects, and parseResponse reuses the same parsing. No
 * cache is kept, since fetchCache returns null.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetUgcItemPhotoByUserBusiness extends BaseBusiness implements WBListDataLogic.IListLogic{
	
    private String userName;  
    private int pageSize; 
    private int pageIndex; 

	public GetUgcItemPhotoByUserBusiness(String userName) {
		super();
		this.userName = userName;
	}

	@Override
	protected String getApiPath() {
		return "wb_api_get_ugcitem_photo_by_user";
	}

	@Override
	protected String getMethodName() {
		// This value goes out as the request version in buildParams.
		return "1.0.0";
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbGetUgcItemPhotoByUserReq request = new WbGetUgcItemPhotoByUserReq();
		request.pageIndex = pageIndex;
		request.pageSize = pageSize;
	    request.userName=userName;
		WBApiRequest office = new WBApiRequest();
		office.apiName = getApiPath();
		office.version = getMethodName();
		office.data = gson.toJson(request);
		return gson.toJson(office);
	}
	
	
	/**
	 * Returns null when the server reports failure or anything throws; there is no blank-data
	 * check, so empty data makes the JSONArray parse throw and also yields null.
	 */
	public List<SelfPictureItem> parsePhotoList(byte[] rawBytes){
		try {
			WBApiResponse response = new WBApiResponse(rawBytes);
			if (!response.isSuccess()) {
				return null;
			}
			List<SelfPictureItem> mDatalist = new ArrayList<SelfPictureItem>();
			JSONArray array = new JSONArray(response.data);
			int length = array.length();
			Gson gson = new Gson();
			for (int i = 0; i < length; i++) {
				WbMsgCommonItemDO wbMsgCommonItemDO = gson.fromJson(array.getString(i),
						WbMsgCommonItemDO.class);
                // Only items with a positive typeId are kept; null entries and typeId 0 or below
                // are dropped.
                if(wbMsgCommonItemDO!=null&&wbMsgCommonItemDO.typeId>0){
                	mDatalist.add(new SelfPictureItem(wbMsgCommonItemDO));	
                }
			}
			return mDatalist;
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		return null;
	}

	@Override
	public ListResponse fetchList(int offset, int count) {
		// The page index comes from the offset by integer division: offset 40 with count 20 gives
		// page 2, offset 30 gives page 1, and a count of 0 throws ArithmeticException.
		this.pageIndex=offset/count;
		this.pageSize=count;
        return toListResponse(connector.request(getUrl(), getBody()));
	}

	@Override
	public ListResponse fetchCache(int offset, int count) {
		return null;
	}
	
	@Override
	public Object parseResponse(byte[] rawBytes) {
		return parsePhotoList(rawBytes);
	}
	private ListResponse toListResponse(byte[] rawBytes) {
		List<SelfPictureItem> datas = parsePhotoList(rawBytes);
		// A null list means failure and maps to the base default response; an empty list is still
		// a success.
		if (datas == null) {
			return getDefaultResponse();
		}
        ListResponse response = new ListResponse();
        response.success = true;
        response.items = datas;
        return response;
	}
}
