/*
 * Sends the nickname, signature, gender and age (version 2.0.0 of the call) and parses the reply
 * as a WbMsgAwardDO. On success that object is both returned and passed to the listener with code
 * 0. A rejected call gives code -1 with the server's ret, and any exception gives -2; both return
 * null.
 */
package com.dratevik.wildbirds.modules.common.api.user;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 修改用户的基本信息
 */
public class ModifyUserInfoHelper extends WbApiBaseHelper{

    private static final String apiName = "wb_api_modify_personal_information";
    private static final String version = "2.0.0";

    public ModifyUserInfoHelper(WbMsgModifyUserInfoReq req){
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
        WbMsgAwardDO result = null;
        OnDataReceivedListener l = getListener();
        try {
            WBApiResponse res = new WBApiResponse(responseBody);
            if(!res.isSuccess()) {
                if(l != null){
                    l.onDataReceived(-1, res.getRet());
                }
            } else {
                Gson gson = new Gson();
                // The success payload is read as an award object, not as user info.
                result = gson.fromJson(res.data, WbMsgAwardDO.class);
                if(l != null){
                    l.onDataReceived(0, res.getRet(), result);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if(l != null){
                l.onDataReceived(-2, -1);
            }
            // Cleared so that a failure after Gson has parsed the data, such as one thrown in the
            // listener, still returns null.
            result = null;
        }
        return result;
    }
}
