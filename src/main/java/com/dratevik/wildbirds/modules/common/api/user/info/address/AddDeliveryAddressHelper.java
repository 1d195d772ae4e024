/*
 * Adds a delivery address described by a WbMsgAddModifyAddressReq and reports only through the
 * listener, always returning null. The first argument is 0 on success, -1 with the server code for
 * a failed reply, and -2 with -1 when reading the reply throws.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class AddDeliveryAddressHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_add_delivery_address";
    private static final String version = "1.0.0";

    public AddDeliveryAddressHelper(WbMsgAddModifyAddressReq req) {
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
                // The success call is made only when the reply data is blank, so a successful
                // reply that carries data produces no listener call at all.
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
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
