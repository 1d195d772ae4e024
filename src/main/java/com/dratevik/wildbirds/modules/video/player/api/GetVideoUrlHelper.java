/*
 * Requests the URL of a video. On success, parseResponse decodes the response data with Gson into
 * WbMsgGetVideoUrlDO and hands it to the listener with code 0. A server failure gives -1 with the
 * ret value and no object, and any exception gives -2 with -1. The method always returns null, so
 * results reach callers only through the listener.
 */
package com.dratevik.wildbirds.modules.video.player.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Get video url
 */
public class GetVideoUrlHelper extends WbApiBaseHelper {

    private static final String API_NAME = "wb_api_get_video_url";
    private static final String API_VERSION = "1.0.0";


    public GetVideoUrlHelper(WbMsgGetVideoUrlReq msgObj) {
        super(msgObj);
    }

    @Override
    protected String getApiName() {
        return API_NAME;
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION;
    }

    @Override
    public Object parseResponse(byte[] resp) {
        OnDataReceivedListener lsn = getListener();

        try {
            WBApiResponse response = new WBApiResponse(resp);

            // Returns early so failed responses are never parsed as video data.
            if (!response.isSuccess()) {
                if (lsn != null) {
                    lsn.onDataReceived(-1, response.getRet());
                }
                return null;
            }
            Gson gson = new Gson();
            // A fresh Gson is built per response; malformed JSON throws here and lands in the
            // catch as code -2.
            WbMsgGetVideoUrlDO msgObj = gson.fromJson(response.data, WbMsgGetVideoUrlDO.class);
            if (lsn != null) {
                // Uses the three-argument callback, unlike the failure paths, to pass the parsed
                // object.
                lsn.onDataReceived(0, response.getRet(), msgObj);
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (lsn != null) {
                lsn.onDataReceived(-2, -1);
            }
        }

        return null;
    }
}
