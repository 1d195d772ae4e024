/*
 * Parses the check-in API reply into a WbMsgCheckinDO and reports the result through the listener
 * from getListener(). parseResponse wraps the bytes in WBApiResponse. A non-success reply sends
 * code -1 with the server's ret. A success reply is decoded by Gson from response.data. Any
 * Throwable sends -2 with -1 and returns null.
 */
package com.dratevik.wildbirds.modules.common.api.checkin;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class CheckinHelper extends WbApiBaseHelper {
    private final static String apiName = "wb_api_checkin";
    private final static String apiVersion = "1.0.0";

    /**
     * Passes null to the base class, so this call carries no request object.
     */
    public CheckinHelper() {
        super(null);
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
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        WbMsgCheckinDO checkinDO = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            boolean ret = response.isSuccess();
            if (!ret) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                checkinDO = gson.fromJson(response.data, WbMsgCheckinDO.class);
                if(listener != null) {
                    // Gson yields null for absent or JSON-null data, and that case is reported as
                    // -1 rather than 0.
                    if(checkinDO != null)
                        listener.onDataReceived(0, response.getRet(), checkinDO);
                    else
                        listener.onDataReceived(-1, response.getRet());
                }
            }
        } catch (Throwable e) {
            // Any Throwable ends up here, from a malformed reply or from a listener that throws.
            // Code -2 keeps it apart from the server-side -1.
            WBLog.logException(e);

            if (listener!=null) {
                listener.onDataReceived(-2, -1);
            }
            checkinDO = null;
        }
        return checkinDO;
    }
}
