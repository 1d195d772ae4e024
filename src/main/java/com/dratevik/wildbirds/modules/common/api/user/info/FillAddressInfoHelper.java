/*
 * Submits the filled-in delivery address request and reports the outcome through the listener as a
 * status code plus the server's ret value. It passes 0 on success, -1 when the server reports
 * failure, and -2 with -1 when reading the response throws. The parsed result is never returned,
 * because parseResponse always returns null.
 */
package com.dratevik.wildbirds.modules.common.api.user.info;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 填写收货人信息Helper类
 */
public class FillAddressInfoHelper extends WbApiBaseHelper {

    /**
     * Returned through getApiName and getApiVersion, which the base helper uses to address the
     * request.
     */
    private static final String API_NAME = "wb_api_fill_address_info";
    private static final String API_VERSION = "1.0.0";


    public FillAddressInfoHelper(WbMsgFillAddressInfoReq msgObj) {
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

            // Success carries no payload: the listener only gets code 0 and the ret value.
            if (response.isSuccess()) {

                if (lsn != null) {
                    lsn.onDataReceived(0, response.getRet());
                }

            } else {
                if (lsn != null) {
                    lsn.onDataReceived(-1, response.getRet());
                }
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
