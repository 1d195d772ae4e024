/*
 * Sends a WbMsgQuerySecondOrderReq to wb_api_alipay_query_second_order, version 1.0.0. A failed
 * reply reaches the listener from getListener as -1 with the server's ret. A successful reply is
 * only written to the debug log under the paylog tag, so the listener is not called on success.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class AliPayQuerySecondOrderHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_alipay_query_second_order";
    
    private static final String API_VERSION = "1.0.0";

    public AliPayQuerySecondOrderHelper(WbMsgQuerySecondOrderReq req) {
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

    /**
     * Returns null on every path. A throwable while reading the reply is logged and reported as
     * -2, -1.
     */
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
                WBLog.debug("paylog", "alipay upload resp: " + response.data);
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        
        return null;
    }

}
