/*
 * Fetches pages of the live list for a paged list view. fetchList turns the start offset into a
 * page index and stores it with the page size in fields, and buildParams reads those fields, so
 * they must be set before getBody runs. The reply goes through parseLiveItems, which keeps only
 * items with status 0 to 2, and buildListResponse wraps the result or falls back to the default
 * response. fetchCache returns null, so no cached page is ever offered.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetLiveListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
    private int pageIndex;
    private int pageSize;

    @Override
    public Object parseResponse(byte[] responseBody) {
        return parseLiveItems(responseBody);
    }

    @Override
    protected String getApiPath() {
        return "wb_api_get_livelist";
    }

    @Override
    protected String getMethodName() {
        // This string is sent as the request version in buildParams, not used as a method name.
        return "1.0.0";
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();

        WbMsgGetLiveListReq liveListReq = new WbMsgGetLiveListReq();
        liveListReq.pageIndex = pageIndex;
        liveListReq.pageSize = pageSize;

        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = getApiPath();
        apiRequest.version = getMethodName();
        // The list request is serialized to a JSON string and nested inside the outer request's
        // data field, so the body is JSON holding an embedded JSON string.
        apiRequest.data = gson.toJson(liveListReq);

        return gson.toJson(apiRequest);
    }

    @Override
    public ListResponse fetchCache(int startIndex, int pageSize) {
        return null;
    }

    @Override
    public ListResponse fetchList(int startIndex, int pageSize) {
        // Integer division: a start of 40 with a page size of 20 gives page 2, a start of 45 also
        // gives page 2, and a page size of zero throws ArithmeticException.
        pageIndex = startIndex / pageSize;
        this.pageSize = pageSize;

        return buildListResponse(connector.request(getUrl(), getBody()), startIndex);
    }

    private ListResponse buildListResponse(byte[] responseBody, int startIndex) {
        List<LiveItem> liveItems = parseLiveItems(responseBody);

        ListResponse listResponse;
        // Null means the reply failed or could not be parsed; an empty list still counts as a
        // successful page.
        if (liveItems == null) {
            listResponse = getDefaultResponse();
        } else {
            listResponse = new WBListDataLogic.IListLogic.ListResponse();
            listResponse.success = true;
            listResponse.items = liveItems;
        }

        return listResponse;
    }

    public List<LiveItem> parseLiveItems(byte[] responseBody) {
        List<LiveItem> liveItems = null;

        try {
            WBApiResponse apiResponse = new WBApiResponse(responseBody);
            if (apiResponse.isSuccess()) {
                // A successful reply with blank data yields an empty list rather than null.
                liveItems = new ArrayList<LiveItem>();
                if (!StringUtil.isBlank(apiResponse.data)) {
                    JSONArray jsonArray = new JSONArray(apiResponse.data);
                    int length = jsonArray.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++) {
                        WbMsgLiveItemDO liveItemDO = gson.fromJson(jsonArray.getString(i), WbMsgLiveItemDO.class);
                        // only items with status 0, 1 or 2 are listed
                        if (liveItemDO != null
                                && (liveItemDO.status == 0
                                || liveItemDO.status == 1
                                || liveItemDO.status == 2)) {
                            liveItems.add(new LiveItem(liveItemDO));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            liveItems = null;
        }

        return liveItems;
    }
}
