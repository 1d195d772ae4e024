/*
 * Deletes an order by sending a WbMsgDeleteSecondOrderReq to wb_api_del_second_order, version
 * 1.0.0. Only the outcome matters, and the reply data is never read. The listener from getListener
 * gets 0 or -1 with the server's ret, or -2, -1 when reading the reply throws.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class DeleteSecondOrderHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_del_second_order";
    
    private static final String API_VERSION = "1.0.0";

    public DeleteSecondOrderHelper(WbMsgDeleteSecondOrderReq req) {
        super(req);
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
    public Object parseResponse(byte[] respData) {
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(respData);
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                if (null != listener) {
                    listener.onDataReceived(0, response.getRet());
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        
        // Always null. Callers learn the result only through the listener.
        return null;
    }

}
