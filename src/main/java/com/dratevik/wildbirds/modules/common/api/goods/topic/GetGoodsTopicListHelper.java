/*
 * Fetches the goods topic list and delivers it both to the inherited listener and to the caller.
 * parseResponse reports a failed reply as -1 with the server ret and blank success data as 0 with
 * no list. Otherwise it reads data as a JSON array, decodes each element with Gson into a
 * WbMsgGoodsTopicItemDO and reports the list with code 0. Exceptions are logged and reported as -2
 * with -1.
 */
package com.dratevik.wildbirds.modules.common.api.goods.topic;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取商品话题列表
 */
public class GetGoodsTopicListHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_itemtopic_list";
    private static final String version = "1.0.0";

    public GetGoodsTopicListHelper() {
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
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        try {
            //1. 将返回的data转换为JSON
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                // parse response data
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    ArrayList<WbMsgGoodsTopicItemDO> list = new ArrayList<WbMsgGoodsTopicItemDO>();

                    // "data" 字段
                    JSONArray jsonArray = new JSONArray(response.data);
                    int length = jsonArray.length();

                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++) {
                        WbMsgGoodsTopicItemDO rspItem = gson.fromJson(jsonArray.getString(i), WbMsgGoodsTopicItemDO.class);
                        // An element that is JSON null comes back from getString as the text
                        // "null", which Gson decodes to null, so such entries are skipped.
                        if (rspItem != null) {
                            list.add(rspItem);
                        }
                    }

                    if (listener != null) {
                        // An empty array still reaches the listener, as code 0 with an empty list.
                        listener.onDataReceived(0, response.getRet(), list);
                    }

                    return list;
                }
            }

        } catch (Throwable e) {
            // If decoding fails partway, the partial list is neither delivered nor returned.
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
