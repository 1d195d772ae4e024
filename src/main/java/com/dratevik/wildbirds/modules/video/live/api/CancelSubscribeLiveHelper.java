/*
 * Sends the cancel-live-subscription call for a WbSubscribeLiveReq under a fixed API name and
 * version, and reports the outcome only as a status code plus ret value on the base helper's
 * listener; no parsed object is ever returned.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 取消某条订阅直播
 **/
public class CancelSubscribeLiveHelper extends WbApiBaseHelper {

    public CancelSubscribeLiveHelper(WbSubscribeLiveReq subscribeLiveReq) {
        super(subscribeLiveReq);
    }

    @Override
    protected String getApiName() {
        return "wb_api_cancel_subscriber_livelist";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Object parseResponse(byte[] responseBody) {
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse apiResponse = new WBApiResponse(responseBody);
            if (apiResponse.isSuccess()) {
                // success is reported whether or not the response carries data
                if (listener != null) {
                    listener.onDataReceived(0, apiResponse.getRet());
                }
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, apiResponse.getRet());
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);

            if (listener != null) {
                // Code -2 with ret -1 covers a reply that cannot be parsed or any other exception;
                // 0 is success and -1 a server failure carrying its ret code.
                listener.onDataReceived(-2, -1);
            }
        }

        return null;
    }
}
