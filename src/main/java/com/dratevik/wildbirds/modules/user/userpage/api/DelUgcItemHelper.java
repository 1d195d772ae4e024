/*
 * Sends the delete request for a UGC item and passes only a status to the listener, never a parsed
 * payload.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;

public class DelUgcItemHelper extends WbApiBaseHelper {

    public DelUgcItemHelper(WbMsgDelUgcItemReq request) {
        super(request);
    }

    @Override
    protected String getApiName() {
        return "wb_api_del_ugcitem";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Object parseResponse(byte[] rawBytes) {
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(rawBytes);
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
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
