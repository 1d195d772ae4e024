/*
 * Sends the delete-favorite request built from a WbMsgDelFavoritesItemReq and reports the outcome
 * through the listener, never through the return value. It mirrors the add helper's flow and
 * status codes exactly, differing only in API name and request type.
 */
package com.dratevik.wildbirds.modules.common.api.favorites;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 收藏内容-删除收藏。
 */
public class DelFavoritesItemHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_del_collection";

    private static final String apiVersion = "1.0.0";


    public DelFavoritesItemHelper(final WbMsgDelFavoritesItemReq data) {
        super(data);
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
    public Object parseResponse(byte[] data) {
        // Fetched before the try block so the catch can also report to it.
        final OnDataReceivedListener listener = getListener();
        try {
            final WBApiResponse response = new WBApiResponse(data);
            // Failure passes -1 with the server's ret; success passes 0 with ret; neither carries
            // extra data.
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                if (null != listener) {
                    listener.onDataReceived(0, response
                            .getRet());
                }
            }
        } catch (Throwable tr) {
            WBLog.logException(tr);
            if (null != listener) {
                // -2 with ret -1 marks a parse error or a listener that threw.
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
