/*
 * Fetches one page of notification items and returns them as a list, without calling any listener.
 * It builds its own request body rather than using a constructor argument. The reply's data is
 * read as a JSON array, and each element is turned into an item record.
 */
package com.dratevik.wildbirds.modules.common.api.notify;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetNotifyMessageListHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_notify_message_list";
    private static final String apiVersion = "1.0.0";

    public GetNotifyMessageListHelper() {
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
    protected String buildRequestJson() {

        Gson gson = new Gson();

        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = 0;
        req.pageSize = 20;
        WBApiRequest apiReq = new WBApiRequest();
        apiReq.apiName = apiName;
        apiReq.version = apiVersion;
        apiReq.data = gson.toJson( req );

        return gson.toJson( apiReq );
    }

    @Override
    public Object parseResponse( byte[] responseBody ) {
        ArrayList<WbMsgNotifyMsgItemDO> list = null;
        try {
            WBApiResponse resp = new WBApiResponse( responseBody );
            if ( !resp.isSuccess() ) {
                // A failed reply gives null, which lets callers tell it apart from an empty but
                // successful page.
                list = null;
            }
            else {
                list = new ArrayList<WbMsgNotifyMsgItemDO>();
                // A successful reply with blank data gives an empty list rather than null.
                if ( !StringUtil.isBlank( resp.data ) ) {
                    JSONArray jsonArr = new JSONArray( resp.data );
                    int arrayCount = jsonArr.length();

                    Gson gson = new Gson();
                    for ( int i = 0; i < arrayCount; i++ ) {
                        // Each array element is read back as a JSON string and parsed alone. For
                        // example, data holding two objects gives a list of two items, and any
                        // element that parses to null is left out.
                        WbMsgNotifyMsgItemDO notifyMsgItem = gson.fromJson( jsonArr.getString( i ), WbMsgNotifyMsgItemDO.class );
                        if ( notifyMsgItem != null ) {
                            list.add( notifyMsgItem );
                        }
                    }
                }

            }
        }
        catch ( Throwable th ) {
            // 记录异常日志
            WBLog.logException( th );
            // If any element fails to parse, the whole page is dropped, including items already
            // added, and null is returned.
            list = null;
        }
        return list;
    }
}
