/*
 * Fires the close-official-reply call without request data and ignores the answer except for
 * logging any failure to parse it; no listener is ever called.
 */
package com.dratevik.wildbirds.modules.common.api.feedback;

import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 关闭官方回复接口
 */
public class CloseOfficialFeedbackHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_close_official_feedback";

    private static final String apiVersion = "1.0.0";

    public CloseOfficialFeedbackHelper() {
        // Null is passed because this call needs no parameters.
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
        try {
            // Built and checked only so that malformed bytes throw here and get logged; the
            // success flag changes nothing.
            WBApiResponse response = new WBApiResponse(data);
            // 结果无需处理
            response.isSuccess();

        } catch (Throwable tr) {
            WBLog.logException(tr);
        }
        return null;
    }


}
