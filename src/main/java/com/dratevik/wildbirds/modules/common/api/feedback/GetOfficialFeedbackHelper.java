/*
 * Fetches the official reply to the user's feedback without request parameters and decodes a
 * successful reply's data into a WbMsgOfficialFeedbackDO. The decoded object goes to the listener
 * with status 0 and is also returned. A server failure reports -1 with ret and returns null, and
 * any exception reports -2 with -1 and returns null.
 */
package com.dratevik.wildbirds.modules.common.api.feedback;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取官方回复接口
 */
public class GetOfficialFeedbackHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_official_feedback";

    private static final String apiVersion = "1.0.0";

    public GetOfficialFeedbackHelper() {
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
    public Object parseResponse(byte[] data) {
        final OnDataReceivedListener listener = getListener();
        WbMsgOfficialFeedbackDO wmofdo = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                Gson gson = new Gson();
                // For null or empty data Gson returns null, so the listener then gets status 0
                // with a null reply object.
                wmofdo = gson.fromJson(response.data, WbMsgOfficialFeedbackDO.class);
                if (null != listener) {
                    listener.onDataReceived(0, response
                            .getRet(), wmofdo);
                }
            }

        } catch (Throwable tr) {
            WBLog.logException(tr);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so a listener exception after a successful decode still hands the caller
            // null.
            wmofdo = null;
        }
        return wmofdo;
    }


}
