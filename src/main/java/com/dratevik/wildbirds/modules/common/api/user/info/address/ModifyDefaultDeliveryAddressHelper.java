/*
 * Sends the address id held in a WbMsgModifyDefaultDeliveryAddressReq and reports only through the
 * listener, always returning null. Success gives 0 whatever the reply data holds. A failed reply
 * gives -1 with the server code, and an exception while reading the reply gives (-2, -1).
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class ModifyDefaultDeliveryAddressHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_modify_default_option_for_delivery_address";
    private static final String version = "1.0.0";

    public ModifyDefaultDeliveryAddressHelper(WbMsgModifyDefaultDeliveryAddressReq req) {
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
