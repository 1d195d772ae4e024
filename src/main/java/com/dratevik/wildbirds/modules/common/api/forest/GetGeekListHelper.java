/*
 * Fetches the geek list by building its own request JSON, which always asks for pageIndex 0 with
 * pageSize 20, so no request object is used. A successful reply's JSON array is decoded into
 * WbMsgGeekItemDO entries. The list is only returned and never passed to the listener on success.
 * A server failure reports -1 with ret and returns null, and any exception reports -2 with -1 and
 * returns null.
 */
package com.dratevik.wildbirds.modules.common.api.forest;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取极客列表
 */
public class GetGeekListHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_geek_list";

    private static final String apiVersion = "1.0.0";

    public GetGeekListHelper() {
        // Null is passed because buildRequestJson below creates the paging parameters itself.
        super(null);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }


    @Override
    protected String buildRequestJson() {

        // The request is encoded in two layers: the paging object is serialized to a string stored
        // in request.data, then the whole WBApiRequest is serialized, so data carries pageIndex 0
        // and pageSize 20 as a JSON string, not as a nested object.
        Gson gson = new Gson();
        //分页数据
        WbMsgListReq wmrp = new WbMsgListReq();
        // These values are fixed, so every call asks for the same page and this helper cannot
        // request later entries.
        wmrp.pageIndex = 0;
        wmrp.pageSize = 20;

        //Request对象
        WBApiRequest request = new WBApiRequest();
        request.apiName = apiName;
        request.version = apiVersion;
        request.data = gson.toJson(wmrp);

        return gson.toJson(request);
    }


    @Override
    public Object parseResponse(byte[] data) {
        final OnDataReceivedListener listener = getListener();
        try {
            final WBApiResponse response = new WBApiResponse(data);
            ArrayList<WbMsgGeekItemDO> wmgidList = null;
            if (!response.isSuccess()) {
                // 失败了
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                // 成功了,解析data内容, 结果通过返回值交出
                wmgidList = new ArrayList<WbMsgGeekItemDO>();
                // Data that is not a JSON array throws and falls to the -2 path; an empty array
                // returns an empty list.
                JSONArray array = new JSONArray(response.data);
                int len = array.length();
                Gson gson = new Gson();
                for (int i = 0; i < len; i++) {
                    wmgidList.add(gson.fromJson(array.getString(i), WbMsgGeekItemDO.class));
                }
            }
            return wmgidList;

        } catch (Throwable tr) {

            WBLog.logException(tr);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        // Reached only after an exception, since the try block always returns.
        return null;
    }
}
