/*
 * Requests the first page of the KOL list. It builds its own request JSON from fixed paging values
 * instead of taking a request object. parseResponse decodes the reply but returns null in every
 * case without calling a listener.
 */
package com.dratevik.wildbirds.modules.common.api.user.kol;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.utils.WBLog;

public class GetKolListHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_kol_list";
    private static final String version = "1.0.0";

    public GetKolListHelper() {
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

        // build WBApiRequest
        WbMsgListReq request = new WbMsgListReq();
        request.pageIndex = 0;
        request.pageSize = 20;

        WBApiRequest wbApiRequest = new WBApiRequest();
        wbApiRequest.apiName = apiName;
        wbApiRequest.version = version;
        // The inner request is serialized first and stored as a string, so the outer JSON carries
        // it as an escaped string field.
        wbApiRequest.data = gson.toJson(request);

        return gson.toJson(wbApiRequest);
    }

    @Override
    public Object parseResponse(byte data[]) {
        try {
            WBApiResponse response = new WBApiResponse(data);
            response.isSuccess();
        } catch (Throwable e) {
            WBLog.logException(e);
        }
        return null;
    }
}
