/*
 * Asks the server for notification counts and reports the result both to the registered listener
 * and through the return value. Its constructor passes no request object.
 */
package com.dratevik.wildbirds.modules.common.api.notify;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetNotifyMessageCountHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_notify_message_count";
    private static final String apiVersion = "2.1.0";

    public GetNotifyMessageCountHelper() {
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
        // The listener is read before the try block so that the catch block can still notify it.
        OnDataReceivedListener listener = getListener();
        WbMsgNotifyMsgCountDO messageCount = null;
        try {
            WBApiResponse resp = new WBApiResponse( responseBody );
            if ( !resp.isSuccess() ) {
                if ( listener != null ) {
                    listener.onDataReceived( -1, resp.getRet() );
                }

            }
            else {
                // On success, the data string is read into a count record that holds the general
                // and private-letter totals.
                messageCount = new Gson().fromJson( resp.data, WbMsgNotifyMsgCountDO.class );

                if ( listener != null ) {
                    listener.onDataReceived( 0, resp.getRet(), messageCount );
                }
            }
        }
        catch ( Throwable th ) {
            // 记录异常日志
            WBLog.logException( th );
            // 解析异常统一按服务器繁忙处理
            if ( listener != null ) {
                // Parse failures are reported with code -2 and ret -1, separate from the -1 code
                // with the server's ret used for a failed reply.
                listener.onDataReceived( -2, -1 );
            }
            messageCount = null;
        }
        // The count record comes back only on success; a failed reply or an exception returns
        // null.
        return messageCount;
    }
}
