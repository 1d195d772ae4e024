/*
 * Requests cargo tracking info for one order and parses the reply into a single
 * WbMsgOrderCargoInfoDO. parseResponse reports -1 with the server's ret on an unsuccessful
 * response, 0 with the parsed object on success, and -2, -1 on any throwable. It returns the
 * object only on success.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Description: 根据订单id，获得订单物流信息
 */

public class GetOrderCargoInfoHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_order_cargo_info";
    private static final String apiVersion = "1.0.0";

    public GetOrderCargoInfoHelper(WbMsgGetOrderCargoInfoReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    @Override
    public Object parseResponse(byte[] responseData) {
        WbMsgOrderCargoInfoDO resultDO = null;
        final OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                // Unlike the cart and coupon helpers, there is no blank-data check here, so
                // whatever Gson makes of the data string is reported with code 0.
                resultDO = gson.fromJson(response.data, WbMsgOrderCargoInfoDO.class);
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), resultDO);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so that an object already parsed is not returned when the listener call
            // itself throws.
            resultDO = null;
        }
        return resultDO;
    }
}
