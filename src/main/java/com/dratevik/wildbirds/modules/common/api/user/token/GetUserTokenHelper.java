/*
 * Calls the user token API and parses its data into a single WbMsgUserTokenDO. A failed response
 * goes to the listener with -1, a parsed token with 0, and any throwable is logged and reported as
 * -2, -1.
 */
package com.dratevik.wildbirds.modules.common.api.user.token;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetUserTokenHelper extends WbApiBaseHelper {

    private static final String userTokenApiName = "wb_api_get_user_token";
    private static final String userTokenApiVersion = "1.0.0";

    public GetUserTokenHelper() {
        // No request object is passed; the base helper is given null.
        super(null);
    }

    @Override
    protected String getApiName() {
        return userTokenApiName;
    }

    @Override
    protected String getApiVersion() {
        return userTokenApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        WbMsgUserTokenDO bigData = null;
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            } else {
                Gson gson = new Gson();
                // The whole data string is one JSON object, unlike the array handled for task
                // lists.
                bigData = gson.fromJson(resp.data, WbMsgUserTokenDO.class);
                if (null != listener) {
                    listener.onDataReceived(0, resp.getRet(), bigData);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Resets the result so that after an exception the method always returns null, even if
            // parsing had finished before the listener threw.
            bigData = null;
        }

        return bigData;
    }
}
