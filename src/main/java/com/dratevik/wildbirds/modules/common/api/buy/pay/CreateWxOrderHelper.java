/*
 * Creates an order through wb_api_wx_create_order, version 1.0.0, from a WbMsgCreateOrderReq, and
 * decodes the reply into a WbMsgWxCreateOrderDO that carries the Wx fields and orderUuid. The
 * listener from getListener hears each outcome, and the decoded object is also returned.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class CreateWxOrderHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_wx_create_order";
    
    private static final String API_VERSION = "1.0.0";

    public CreateWxOrderHelper(WbMsgCreateOrderReq req) {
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
        Object ret = null;
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(respData);
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                // Blank data on success gives code 0 with no payload and a null return. Only
                // non-blank data is decoded and passed as the third argument.
                if (StringUtil.isBlank(response.data)) {
                    if (null != listener) {
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    Gson gson = new Gson();
                    ret = gson.fromJson(response.data, WbMsgWxCreateOrderDO.class);

                    if (null != listener) {
                        listener.onDataReceived(0, response.getRet(), ret);
                    }
                    
                }
                
            }

        } catch (Throwable e) {
            // Data Gson cannot parse throws and ends up here. It is reported as -2, -1, and the
            // return value stays null.
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        
        return ret;
    }
}
