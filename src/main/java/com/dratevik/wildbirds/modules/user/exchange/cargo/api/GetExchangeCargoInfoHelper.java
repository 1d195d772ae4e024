/*
 * Requests the cargo tracking details of one exchanged item and parses the reply into a
 * WbMsgExchangeCargoInfoDO. It reports the outcome to the registered listener and also returns it.
 */
package com.dratevik.wildbirds.modules.user.exchange.cargo.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetExchangeCargoInfoHelper extends WbApiBaseHelper {

    private static final String apiName            = "wb_api_get_exchange_item_cargo_info";
    private static final String apiVersion         = "1.0.0";


    public GetExchangeCargoInfoHelper(WbMsgGetExchangeCargoInfoReq msgReq) {
        super(msgReq);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    /**
     * The listener is called on whatever thread runs this parse. It gets code 0 plus the parsed
     * object on success, -1 plus the server ret on a failed reply, and -2 with ret -1 if anything
     * throws. The method returns null in both failure cases.
     */
    @Override
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        WbMsgExchangeCargoInfoDO designerDetailInfo = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                // Gson gives null for null or empty data, and that null is still reported under
                // code 0.
                designerDetailInfo = gson.fromJson(response.data,
                        WbMsgExchangeCargoInfoDO.class);
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), designerDetailInfo);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            designerDetailInfo = null;
        }

        return designerDetailInfo;
    }
}
