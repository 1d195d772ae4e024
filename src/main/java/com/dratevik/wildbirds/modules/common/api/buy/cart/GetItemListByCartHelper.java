/*
 * Fetches the current cart, using the request passed to the constructor, and parses the reply into
 * one CartDO. parseResponse sends -1 with the server's ret on an unsuccessful response and -2, -1
 * on any throwable. On success it sends 0, either with the cart or, when the data is blank, with
 * no result. The return value is the CartDO or null.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cart;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Description: 获取购物车接口
 */

public class GetItemListByCartHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_item_list_by_cart";
    private static final String apiVersion = "1.0.0";

    public GetItemListByCartHelper(WbMsgBaseReq req) {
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
        CartDO resultDO = null;
        final OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                // A successful response with blank data counts as an empty cart: the listener gets
                // code 0 without a payload and the method returns null. A null return therefore
                // does not by itself mean failure.
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    Gson gson = new Gson();
                    resultDO = gson.fromJson(response.data, CartDO.class);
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
            resultDO = null;
        }
        return resultDO;

    }
}
