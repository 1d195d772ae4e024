/*
 * Calls wb_api_get_order_list, version 1.0.0, with any WbMsgBaseReq and reports only whether the
 * call succeeded. parseResponse hands the outcome to the listener from getListener and never
 * decodes a payload.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;
import com.dratevik.wildbirds.utils.WBLog;

public class GetOrderListHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_get_order_list";
    
    private static final String API_VERSION = "1.0.0";

    public GetOrderListHelper(WbMsgBaseReq req) {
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
            // A reply that is not a success passes -1 with the server's ret. A success passes 0
            // with ret.
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {

                // 成功时均回调, 非空数据不使用
                if (null != listener) {
                    listener.onDataReceived(0, response.getRet());
                }
                
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-1, -1);
            }
        }
        
        // Always null. A successful response reports its outcome through the listener, whether
        // or not data is present; the data itself is not parsed.
        return null;
    }

}
