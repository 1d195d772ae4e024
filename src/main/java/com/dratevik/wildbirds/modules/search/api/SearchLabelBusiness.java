/*
 * Loads pages of items tagged with one label for the list framework. fetchList turns the
 * framework's offset and limit into pageIndex and pageSize and stores them in fields that
 * buildParams reads. It then requests getUrl with getBody and parses the reply through
 * RecommendBusiness.parseItems. setSearchLabel should be called before the first fetch, because
 * the label field starts as null.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.home.RecommendBusiness;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;

import java.util.List;

/**
 * Pages of items carrying one label (wb_api_search_label); items parse like the recommend list.
 * Not cached.
 */
public class SearchLabelBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    /**
     * Sent unchanged in the request; null until setSearchLabel is called.
     */
    private String searchLabel;
    private int pageIndex;
    private int pageSize;

    public void setSearchLabel(String searchLabel) {
        this.searchLabel = searchLabel;
    }

    @Override
    protected String getApiPath() {
        return "wb_api_search_label";
    }

    @Override
    protected String getMethodName() {
        // Returns the API version string; buildParams writes it into apiRequest.version.
        return "1.0.0";
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgSearchLabelReq req = new WbMsgSearchLabelReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        req.searchLabel = searchLabel;
        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = getApiPath();
        apiRequest.version = getMethodName();
        // The label request is JSON-encoded into a string field of the wrapper, which is then
        // encoded again, so the body holds JSON inside a JSON string.
        apiRequest.data = gson.toJson(req);
        return gson.toJson(apiRequest);
    }

    @Override
    public ListResponse fetchList(int offset, int limit) {
        // Integer division: offset 40 with limit 20 gives page 2, and offset 30 rounds down to
        // page 1. A limit of 0 throws ArithmeticException.
        pageIndex = offset / limit;
        pageSize = limit;
        String url = getUrl();
        byte[] result = connector.request(url, getBody());
        List<ContentUIItem> items = new RecommendBusiness().parseItems(result, true);
        // Null from parseItems means failure; an empty list is still returned as a success.
        if (items == null) {
            return getDefaultResponse();
        }
        return new ListResponse(true, items);
    }

    @Override
    public ListResponse fetchCache(int offset, int limit) {
        // Nothing is cached, so the cache path yields null for every offset.
        return null;
    }

    @Override
    public Object parseResponse(byte[] data) {
        // Items are parsed inside fetchList instead, and this returns null for any data.
        return null;
    }
}
