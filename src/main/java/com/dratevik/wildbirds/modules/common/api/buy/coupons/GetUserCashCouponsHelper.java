/*
 * Fetches the user's cash coupon without a request object and parses the data into one
 * WbMsgCashCouponsDO. Callback codes match the cart helper: -1 with ret for an unsuccessful
 * response, 0 with no payload for blank data, 0 with the coupon otherwise, and -2, -1 on any
 * throwable.
 */
package com.dratevik.wildbirds.modules.common.api.buy.coupons;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Description: 获得用户现金券信息
 */

public class GetUserCashCouponsHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_user_cash_coupons";
    private static final String apiVersion = "1.0.0";

    public GetUserCashCouponsHelper() {
        super(null);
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
        WbMsgCashCouponsDO resultDO = null;
        final OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    Gson gson = new Gson();
                    // Data is parsed as a single JSON object. A JSON array here makes Gson throw,
                    // which ends in the -2 callback and a null return.
                    resultDO = gson.fromJson(response.data, WbMsgCashCouponsDO.class);
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet(), resultDO);
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so that a coupon parsed before the listener threw is not returned alongside
            // the -2 callback.
            resultDO = null;
        }
        return resultDO;
    }
}
