/*
 * Sends the name, mobile number and address from a WbMsgFillAddressInfoReq and reports only
 * through the listener, always returning null. The first argument is 0 on success, -1 with the
 * server code for a failed reply, and -2 with -1 when reading the reply throws.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class FillAddressInfoHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_fill_address_info";
    private static final String version = "1.0.0";

    public FillAddressInfoHelper(WbMsgFillAddressInfoReq req) {
        super(req);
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
        WBApiResponse response;
        try {

            response = new WBApiResponse(data);
            if (response.isSuccess()) {
                // Unlike the add and delete helpers, success is reported whatever the reply data
                // holds.
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet());
                }
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }

        }
        return null;
    }
}
