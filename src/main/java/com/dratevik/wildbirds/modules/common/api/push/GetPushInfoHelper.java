/*
 * Requests the current push message and reports it to the listener, if one is set, and through the
 * return value. It sends no request object.
 */
package com.dratevik.wildbirds.modules.common.api.push;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetPushInfoHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_push_info";
    private static final String apiVersion = "2.1.0";

    public GetPushInfoHelper() {
        super( null );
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
        WbMsgPushInfoDO pushinfo = null;
        try {
            // Here the listener lookup sits inside the try, unlike the count and share helpers.
            OnDataReceivedListener listener = getListener();
            WBApiResponse resp = new WBApiResponse( responseBody );
            if ( !resp.isSuccess() ) {
                if ( listener != null ) {
                    listener.onDataReceived( -1, resp.getRet() );
                }
            }
            else {
                // The data string is read into a push info record, which is passed to the listener
                // with code 0.
                pushinfo = new Gson().fromJson( resp.data, WbMsgPushInfoDO.class );

                if ( listener != null ) {
                    listener.onDataReceived( 0, resp.getRet(), pushinfo );
                }
            }
        }
        catch ( Throwable th ) {
            // 记录异常日志
            WBLog.logException( th );
            // After an exception the record is cleared, so a value that was only partly parsed is
            // never returned.
            pushinfo = null;
        }
        // The return value is the push record on success and null after a failed reply or an
        // exception.
        return pushinfo;
    }
}
