/*
 * Sends an add-to-cart request built from a WbMsgAddItemCartReq and reports the result only
 * through the inherited listener; parseResponse always returns null. A failed reply gives code -1
 * with the server ret, and a successful reply with blank data gives 0. Any exception while parsing
 * is logged and gives -2 with -1.
 */
package com.dratevik.wildbirds.modules.common.api.goods.cart;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 添加商品到购物车
 */
public class AddItemCartHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_add_item_cart";
    private static final String version = "1.0.0";

    public AddItemCartHelper(WbMsgAddItemCartReq reqData) {
        super(reqData);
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
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        try {
            //1. 将返回的data转换为JSON
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                // parse response data
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
