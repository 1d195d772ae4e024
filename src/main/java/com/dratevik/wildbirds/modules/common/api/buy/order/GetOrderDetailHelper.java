/*
 * Fetches one order's detail from wb_api_get_second_order_detail, version 3.1.0, for the order
 * named in a WbMsgGetOrderDetailReq, and decodes the reply into a WbMsgOrderDetailDO.
 * parseResponse reports the outcome to the listener from getListener, when one is set, and also
 * returns the decoded object, so a caller can use either path.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetOrderDetailHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_get_second_order_detail";
    
    private static final String API_VERSION = "3.1.0";

    public GetOrderDetailHelper(WbMsgGetOrderDetailReq req) {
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
     * A reply that is not a success gives code -1 with the server's ret and a null result. A
     * success is decoded with Gson and passed on with code 0. A throwable while reading is logged
     * and reported as -2, -1.
     */
    @Override
    public Object parseResponse(byte[] respData) {
        Object ret = null;
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(respData);
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                ret = gson.fromJson(response.data, WbMsgOrderDetailDO.class);
                if (null != listener) {
                    listener.onDataReceived(0, response.getRet(), ret);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        
        return ret;
    }

}
