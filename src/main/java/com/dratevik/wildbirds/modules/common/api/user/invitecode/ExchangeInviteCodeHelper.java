/*
 * Redeems an invite code and parses the reply into a WbMsgAwardDO. The request given to the
 * constructor goes to the base helper. parseResponse reports -1 with the server ret on failure, 0
 * with ret and the award on success, and -2 with -1 if anything throws, then returns the award or
 * null.
 */
package com.dratevik.wildbirds.modules.common.api.user.invitecode;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

public class ExchangeInviteCodeHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_exchange_invitecode";
    private static final String version = "1.0.0";

    public ExchangeInviteCodeHelper(WbMsgExchangeInviteCodeReq req) {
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
    public Object parseResponse(byte data[]) {
        WbMsgAwardDO detailInfo = null;
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(data);

            // 如果访问失败，直接返回错误码
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
                return null;
            }

            // 解析返回结果
            Gson gson = new Gson();
            // No blank-data check comes before this, so an empty body makes Gson yield null and
            // the listener gets status 0 with a null award.
            detailInfo = gson.fromJson(response.data, WbMsgAwardDO.class);

            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), detailInfo);
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so an award parsed before a failing listener call is not returned.
            detailInfo = null;
        }
        return detailInfo;
    }
}
