/*
 * Requests cargo tracking info for one second order, whose uuid is carried by the request, and
 * parses the reply into a WbMsgSecondCargoInfoDO. It uses the same codes as the order-level cargo
 * helper: -1 with ret on an unsuccessful response, 0 with the object on success, and -2, -1 on any
 * throwable.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Description: 根据二级订单get二级订单物流信息
 */

public class GetSecondOrderCargoInfoHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_second_order_cargo_info";
    private static final String apiVersion = "1.0.0";

    public GetSecondOrderCargoInfoHelper(WbMsgGetSecondOrderCargoInfoReq req) {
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
        WbMsgSecondCargoInfoDO resultDO = null;
        final OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                // The data string goes straight to Gson with no blank check. Its fields must match
                // WbMsgSecondCargoInfoDO by name, including secondCargoHistoryRespList.
                resultDO = gson.fromJson(response.data, WbMsgSecondCargoInfoDO.class);
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), resultDO);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Reset so the caller gets null whenever a callback with -2 was sent.
            resultDO = null;
        }
        return resultDO;
    }
}
