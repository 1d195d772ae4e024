/*
 * Fetches the current user's exchanged items one page at a time for a list view and turns each
 * reply into item objects. The list component calls fetchList with a start offset and a page size.
 * fetchList stores a page number and size in fields and sends the request, and the reply bytes
 * pass through parseItemList into a ListResponse. buildParams reads those two fields, so they must
 * be set before the request is built. No cache is kept: fetchCache returns null.
 */
package com.dratevik.wildbirds.modules.user.exchange.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 我的兑换列表
 */
public class MyExchangeListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
    private static final String apiName = "wb_api_get_exchange_item_list_by_user";
    private static final String apiVersion = "1.0.0";
    /**
     * Zero-based page number that fetchList works out from the start offset and buildParams reads.
     */
    private int pageIndex;
    private int pageSize;

    @Override
    public Object parseResponse(byte[] data) {
        return parseItemList(data);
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
        // The page query is turned into JSON first, and that string goes into the envelope's data
        // field, so the body carries JSON nested as a string inside JSON.
        Gson gson = new Gson();
        WbMsgListReq msgReq = new WbMsgListReq();
        msgReq.pageIndex = pageIndex;
        msgReq.pageSize = pageSize;

        WBApiRequest baseRequest = new WBApiRequest();
        baseRequest.apiName = apiName;
        baseRequest.version = apiVersion;
        baseRequest.data = gson.toJson(msgReq);

        return gson.toJson(baseRequest);
    }

    /**
     * Returns null when the reply is not a success or anything throws, and an empty list when a
     * success has blank data. Otherwise it holds one item for each array element that Gson maps to
     * a non-null object.
     */
    public List<WbMsgExchangeItemDO> parseItemList(byte[] data) {
        List<WbMsgExchangeItemDO> results = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (response.isSuccess()) {
                results = new ArrayList<WbMsgExchangeItemDO>();
                if (!StringUtil.isBlank(response.data)) {
                    JSONArray jsonArray = new JSONArray(response.data);
                    Gson gson = new Gson();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        String jsonStr = jsonArray.getString(i);
                        WbMsgExchangeItemDO po = gson.fromJson(jsonStr, WbMsgExchangeItemDO.class);
                        if (po != null) {
                            results.add(po);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            results = null;
        }
        return results;
    }

    @Override
    public ListResponse fetchList(int startIndex, int pageSize) {
        // Integer division turns an offset into a page: offset 40 with size 20 gives page 2, and
        // offset 30 gives page 1. A page size of zero throws ArithmeticException.
        this.pageIndex = startIndex / pageSize;
        this.pageSize = pageSize;
        byte[] resData = connector.request(getUrl(), getBody());
        return buildListResponse(resData, startIndex);
    }

    @Override
    public ListResponse fetchCache(int startIndex, int pageSize) {
        return null;
    }

    private ListResponse buildListResponse(byte[] resData,
                                           int startIndex) {
        ListResponse response;
        List<WbMsgExchangeItemDO> results = parseItemList(resData);

        // A null parse result means failure, so it falls back to the base class's default response
        // rather than a successful empty page.
        if (results == null) {
            response = getDefaultResponse();
        } else {
            response = new ListResponse();
            response.success = true;
            response.items = results;
        }
        return response;
    }

}
