/*
 * Handles the upgrade check: the constructor hands a WbMsgUpdateReq to the base helper, the two
 * getters name the call and its version, and parseResponse passes the raw body to parseUpdate.
 * parseUpdate unwraps the envelope with WBApiResponse, turns its data JSON into a WbMsgUpdateDO
 * with Gson, and reports to the listener if one is set.
 */
package com.dratevik.wildbirds.modules.common.api.update;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 升级
 */
public class UpdateHelper extends WbApiBaseHelper{

    public UpdateHelper(WbMsgUpdateReq req) {
        super(req);
    }

    private static final String apiName = "wb_api_upgrade";
    private static final String version = "1.0.0";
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
        return parseUpdate(responseBody);
    }

    /**
     * 解析下载的数据包，返回 WbMsgUpdateDO Object
     * @param responseBody
     * @return Object
     */
    public WbMsgUpdateDO parseUpdate(byte[] responseBody) {
        // Stays null on a rejected response or any exception, so null tells the caller no upgrade
        // data was parsed.
        WbMsgUpdateDO result = null;
        OnDataReceivedListener l = getListener();
        try {
            WBApiResponse res = new WBApiResponse(responseBody);
            if(!res.isSuccess()) {
                if(l != null){
                    l.onDataReceived(-1, res.getRet());
                }
            } else {
                Gson gson = new Gson();
                result = gson.fromJson(res.data, WbMsgUpdateDO.class);
                if(l != null){
                    l.onDataReceived(0, res.getRet(), result);
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if(l != null){
                // Code -2 with -1 marks a read or parse failure, kept apart from -1, which carries
                // the server's own ret.
                l.onDataReceived(-2, -1);
            }
            result = null;
        }
        return result;
    }

}
