/*
 * Fetches the list of users being followed. The request is built here instead of coming from a
 * constructor argument: buildRequestJson wraps a fixed first-page WbMsgListReq in a WBApiRequest.
 * parseResponse turns the reply's data array into WbMsgUserItemDO objects and returns them
 * directly, with no listener calls.
 */
package com.dratevik.wildbirds.modules.common.api.user.attention;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取用户关注列表
 */
public class GetAttentionListHelper extends WbApiBaseHelper{

    private static final String apiName = "wb_api_get_attention_list";
    private static final String version = "1.0.0";


    public GetAttentionListHelper() {
        // No request object is passed, so the body comes only from buildRequestJson below.
        super(null);
    }


    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return version;
    }

    @Override
    protected String buildRequestJson() {

        Gson gson = new Gson();
        WbMsgListReq req = new WbMsgListReq();
        // Always page 0 with 20 entries; this helper cannot ask for a later page.
        req.pageIndex = 0;
        req.pageSize = 20;
        String strDate = gson.toJson(req);


        WBApiRequest requestBody = new WBApiRequest();
        requestBody.apiName = apiName;
        requestBody.version = version;
        requestBody.data = strDate;

        String requestBodyStr = gson.toJson(requestBody);
        return requestBodyStr;
    }

    @Override
    public Object parseResponse(byte[] responseBody) {
        ArrayList<WbMsgUserItemDO> result = null;
        try {
            WBApiResponse res = new WBApiResponse(responseBody);
            if(!res.isSuccess()) {
                // A rejected call returns null, while a successful one with blank data returns an
                // empty list.
                return result;
            } else {
                result = new ArrayList<WbMsgUserItemDO>();

                if(!StringUtil.isBlank(res.data)) {
                    JSONArray jsonArray = new JSONArray(res.data);
                    int count = jsonArray.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        // Each element's string form is parsed on its own; null results are
                        // skipped, so the list may be shorter than the array.
                        WbMsgUserItemDO v = gson.fromJson(jsonArray.getString(i), WbMsgUserItemDO.class);
                        if (v != null) {
                            result.add(v);
                        }
                    }

                }

            }

        } catch (Throwable e) {
            WBLog.logException(e);
            // Any failure, even after some items were added, discards the partial list.
            result = null;
        }
        return result;
    }


}
