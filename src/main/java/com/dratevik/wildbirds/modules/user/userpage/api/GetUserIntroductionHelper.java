/*
 * Requests a user's introduction, gives the parsed WbMsgUserIntroductionDO to the listener and
 * also returns it.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;

public class GetUserIntroductionHelper extends WbApiBaseHelper {

    public static final String apiName = "wb_api_get_user_introduction";

    public static final String version = "1.0.0";

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return version;
    }

    public GetUserIntroductionHelper(WbMsgGetUserIntroductionReq request) {
        super(request);
    }

    @Override
    public Object parseResponse(byte[] rawBytes) {
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(rawBytes);
            if (response.isSuccess()) {
                // Blank data still counts as success, but the listener gets no data arguments and
                // the method returns null.
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                    return null;
                }
                Gson gson = new Gson();
                WbMsgUserIntroductionDO resp = gson.fromJson(response.data, WbMsgUserIntroductionDO.class);
                if (listener != null) {
                    // The parsed object is passed as the first data element.
                    listener.onDataReceived(0, response.getRet(), resp);
                }
                return resp;
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
