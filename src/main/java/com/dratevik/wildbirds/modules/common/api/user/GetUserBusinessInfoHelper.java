/*
 * Fetches the user's support and collection lists. parseResponse unwraps the envelope and maps
 * data to WbMsgUserBusinessInfoDO with Gson. It then calls the listener with code 0 and the object
 * on success, -1 with ret for a rejected call, or -2 on any exception.
 */
package com.dratevik.wildbirds.modules.common.api.user;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取用户的基本信息
 */
public class GetUserBusinessInfoHelper extends WbApiBaseHelper{

    private static final String apiName = "wb_api_get_userbusinessInfo";
    private static final String version = "1.0.0";
    public GetUserBusinessInfoHelper(WbMsgBaseReq req) {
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
    public Object parseResponse(byte[] responseBody) {
        OnDataReceivedListener l = getListener();
        try {
            WBApiResponse res = new WBApiResponse(responseBody);
            if(!res.isSuccess()) {
                if(l != null){
                    l.onDataReceived(-1, res.getRet());
                }
            } else {
                Gson gson = new Gson();
                WbMsgUserBusinessInfoDO userBusinessInfo = gson.fromJson(res.data, WbMsgUserBusinessInfoDO.class);
                if(l != null){
                    l.onDataReceived(0, res.getRet(), userBusinessInfo);
                }
            }

        } catch (Throwable e) {
            // An exception thrown by the listener's own success callback is caught here too, so
            // that listener then also receives the -2 call.
            WBLog.logException(e);
            if(l != null){
                l.onDataReceived(-2, -1);
            }
        }
        // Always null: the parsed object reaches callers only through the listener, so without one
        // the result is dropped.
        return null;
    }
}
