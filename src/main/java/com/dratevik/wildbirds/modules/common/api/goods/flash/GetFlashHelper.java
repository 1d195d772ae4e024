/*
 * Fetches one flash-sale item and hands it both to the inherited listener and back to the caller
 * as the return value. parseResponse reports a failed reply as -1 with the server ret and blank
 * success data as 0 with no item. Otherwise it decodes the data with Gson into a WbMsgFlashItemDO,
 * reports it with code 0 and returns it. Exceptions are logged and reported as -2 with -1.
 */
package com.dratevik.wildbirds.modules.common.api.goods.flash;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取秒杀商品信息
 */
public class GetFlashHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_second_item";
    private static final String version = "1.0.0";

    public GetFlashHelper() {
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
                    // Gson matches JSON keys to field names, so any key missing from the reply
                    // leaves its field at zero or null.
                    WbMsgFlashItemDO rspItem = new Gson().fromJson(response.data, WbMsgFlashItemDO.class);

                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet(), rspItem);
                    }

                    return rspItem;
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        // Null is the result of a failed reply, blank data and exceptions alike.
        return null;
    }
}
