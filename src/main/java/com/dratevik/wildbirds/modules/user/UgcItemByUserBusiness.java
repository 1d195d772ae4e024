/*
 * Fetches one user's posted items from the server one page at a time and turns them into GoodsItem
 * lists for a paged list view. fetchList stores the page number and size in fields, which
 * buildParams reads, then makes a blocking request and parses the reply. The request body is a
 * JSON WBApiRequest that wraps a JSON WbMsgUgcItemByUserReq. Nothing is cached, so fetchCache
 * always yields null.
 */
package com.dratevik.wildbirds.modules.user;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemByUserReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UgcItemByUserBusiness extends BaseBusiness implements
		WBListDataLogic.IListLogic {

	private static final String apiName = "wb_api_get_ugcitem_by_user";
	private static final String apiVersion = "1.0.0";

    private String userName;

    /**
     * Written by fetchList before each request and read by buildParams, so one instance serves one
     * page at a time.
     */
    private int pageIndex;
    private int pageSize;

    public UgcItemByUserBusiness(String userName) {
        this.userName = userName;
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
        WbMsgUgcItemByUserReq req = new WbMsgUgcItemByUserReq();
        req.userName = this.userName;
        req.pageIndex = this.pageIndex;
        req.pageSize = this.pageSize;

        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = apiName;
        apiRequest.version = apiVersion;
        // The inner request is serialized on its own first, so data holds a JSON string nested
        // inside the outer JSON.
        apiRequest.data = gson.toJson(req);
        return gson.toJson(apiRequest);
    }

    @Override
    public Object parseResponse(byte[] datas) {
        return parseGoodsItems(datas);
    }

    /**
     * Returns null when the reply fails or cannot be parsed. It returns an empty list when the
     * call succeeds but carries no data.
     */
    public List<GoodsItem> parseGoodsItems(byte[] datas) {
        try {
        	WBApiResponse res = new WBApiResponse(datas);
            if (res.isSuccess()) {
                List<GoodsItem> items = new ArrayList<GoodsItem>();
                if (!StringUtil.isEmpty(res.data)) {
                    JSONArray array = new JSONArray(res.data);
                    int len = array.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < len; i++) {
                        String str = array.getString(i);
                        WbMsgCommonItemDO item = gson.fromJson(str, WbMsgCommonItemDO.class);
                        // Entries that fail to deserialize, or that have a typeId of zero or less,
                        // are dropped, so a page can hold fewer items than requested.
                        if (item != null && item.typeId > 0) {
                            items.add(new GoodsItem(item));
                        }
                    }
                }
                return items;
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
        return null;
    }

	@Override
	public ListResponse fetchList(int offset, int count) {
		// Turns the offset into a page number by integer division. For example, offset 40 with
		// count 20 gives page 2, and offset 30 with count 20 gives page 1. A count of 0 throws
		// ArithmeticException.
		this.pageIndex = offset/count;
		this.pageSize = count;
        byte[] datas = connector.request(getUrl(), getBody());
        return buildListResponse(datas, offset, false);
	}

	@Override
	public ListResponse fetchCache(int offset, int count) {
		return null;
	}

	private ListResponse buildListResponse(byte[] datas, int offset, boolean append) {
        List<GoodsItem> items = parseGoodsItems(datas);
        ListResponse response = null;
        // A null result means a failed or unparsable reply, which is reported through the base
        // class's default response rather than as an empty success.
        if (items == null) {
        	response = getDefaultResponse();
        } else{
        	response = new ListResponse();
        	response.success = true;
        	response.items = items;
        }
        return response;
    }
}
