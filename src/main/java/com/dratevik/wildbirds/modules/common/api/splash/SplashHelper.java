/*
 * Requests splash screen information and passes any successful result to the "temp_splash" service
 * to update. The helper returns nothing, and failures are only logged.
 */
package com.dratevik.wildbirds.modules.common.api.splash;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取闪屏页面信息
 */
public class SplashHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_splash";
    private static final String apiVersion = "1.5.0";

    public SplashHelper( WbMsgSplashReq req) {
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
        try {
            WBApiResponse resp = new WBApiResponse( responseBody );
            // A failed reply is ignored without any log, so the existing splash data is left as it
            // is.
            if ( resp.isSuccess() ) {
                WbMsgSplashDO result = new Gson().fromJson( resp.data, WbMsgSplashDO.class );

                ((SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash")).updateSplash( result );
            }
        }
        catch ( Throwable th ) {
            // 记录异常日志
            WBLog.logException( th );
        }
        // Results reach the rest of the app only through the splash service, never through the
        // return value.
        return null;
    }
}
