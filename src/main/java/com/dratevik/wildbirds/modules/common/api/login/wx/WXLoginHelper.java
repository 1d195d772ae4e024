/*
 * Posts a WeChat login request and turns the server's reply into a local broadcast with action
 * "action_login". A successful reply is read with Gson as a login record and passed to the
 * "user_info" service to save; only then is the success extra sent. A failed reply or any
 * exception sends the "login_failed" extra instead. Callers learn the result from the broadcast,
 * because parseResponse always returns null.
 */
package com.dratevik.wildbirds.modules.common.api.login.wx;

import android.content.Intent;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.WBLog;

public class WXLoginHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_wx_login";
    private static final String apiVersion = "1.0.0";

    public WXLoginHelper( WbMsgWXLoginReq req ) {
        super( req );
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
    public Object parseResponse( byte[] responseBody ) {
        // If anything below throws, it is logged and a login failure broadcast is sent.
        try {
            WBApiResponse resp = new WBApiResponse( responseBody );
            if ( !resp.isSuccess() ) {
                Intent intent = new Intent("action_login");
                intent.putExtra("action", "login_failed");
                WBBroadcastManager.sendLocalBroadcast(intent);
            }
            else {
                // Gson reads the data string of the reply into a login record, then the record is
                // saved. If the save throws, control jumps to the catch, so receivers get
                // "login_failed" rather than "login_success".
                WbMsgLoginDO loginDO = new Gson().fromJson( resp.data, WbMsgLoginDO.class );
                ((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info")).saveLoginInfo( loginDO );
                Intent intent = new Intent("action_login");
                intent.putExtra("action", "login_success");
                WBBroadcastManager.sendLocalBroadcast(intent);
            }
        }
        catch ( Throwable th ) {
            // 记录异常日志
            WBLog.logException( th );
            Intent intent = new Intent("action_login");
            intent.putExtra("action", "login_failed");
            WBBroadcastManager.sendLocalBroadcast(intent);
        }
        // This is reached on every path, so the parsed login record is never handed back through
        // the return value.
        return null;
    }
}
