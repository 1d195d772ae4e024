/*
 * Fetches one page of the followed-users list from the attention API for WBListDataLogic and turns
 * the reply into WbMsgUserItemDO items. fetchList stores the page number and size in fields before
 * sending the request, and buildParams serializes those fields into the request body.
 * parseAttentionList yields null for any failed reply, and buildListResponse then substitutes the
 * default response.
 */
package com.dratevik.wildbirds.modules.user.fansattention.attention;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AttentionBusiness extends BaseBusiness implements
        WBListDataLogic.IListLogic {

    private static final String API_VERSION = "2.1.0";
    private static final String ATTENTION_LIST_API = "wb_api_get_attention_list";

    /**
     * Both fields are set by fetchList and read by buildParams, so they hold the values of the
     * latest fetch.
     */
    private int pageIndex;
    private int pageSize;

    @Override
    protected String getApiPath() {
        return ATTENTION_LIST_API;
    }

    @Override
    public Object parseResponse(byte[] resData) {
        return parseAttentionList(resData);
    }

    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgListReq reqData = new WbMsgListReq();
        reqData.pageIndex = pageIndex;
        reqData.pageSize = pageSize;

        WBApiRequest addMsgRequest = new WBApiRequest();
        addMsgRequest.apiName = ATTENTION_LIST_API;
        addMsgRequest.version = API_VERSION;
        // The inner request is serialized to a string first, so the outer JSON carries it as a
        // quoted string value rather than as a nested object.
        addMsgRequest.data = gson.toJson(reqData);
        String params = gson.toJson(addMsgRequest);
        return params;
    }

    public List<WbMsgUserItemDO> parseAttentionList(byte[] resData) {
        // Result rules: null when the reply is not successful or anything throws, an empty list
        // when it succeeds with blank data, and otherwise one item for each array element that
        // Gson maps to a non-null object.
        List<WbMsgUserItemDO> items = null;
        try {
            WBApiResponse response = new WBApiResponse(resData);
            if (response.isSuccess()) {
                items = new ArrayList<WbMsgUserItemDO>();
                if (!StringUtil.isBlank(response.data)) {
                    JSONArray arr = new JSONArray(response.data);
                    int count = arr.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        // Each element is read back as JSON text and mapped by Gson; an element
                        // that maps to null is skipped.
                        WbMsgUserItemDO item = gson.fromJson(arr.getString(i),
                                WbMsgUserItemDO.class);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            items = null;
        }

        return items;
    }

    @Override
    public ListResponse fetchList(int offset, int limit) {
        // Converts the list offset to a zero-based page number. For example, offset 40 with limit
        // 20 gives page 2. Offsets that are not multiples of limit round down, and limit must be
        // nonzero.
        pageIndex = offset / limit;
        pageSize = limit;
        byte[] data = connector.request(getUrl(), getBody());
        return buildListResponse(data, offset, false);
    }

    @Override
    public ListResponse fetchCache(int offset, int limit) {
        return null;
    }

    private ListResponse buildListResponse(byte[] data, int offset,
                                           boolean isCache) {
        List<WbMsgUserItemDO> items = parseAttentionList(data);
        ListResponse response = null;
        if (items == null) {
            response = getDefaultResponse();
        } else {
            response = new ListResponse();
            response.success = true;
            response.items = items;
        }
        return response;
    }

}
