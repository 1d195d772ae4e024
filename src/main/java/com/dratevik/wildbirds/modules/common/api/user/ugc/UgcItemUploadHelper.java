/*
 * Sends a user item upload built from a WbMsgUgcItemUploadReq and parses the reply into a
 * WbMsgIssueUgcResultDO for the listener. Success is reported with 0, a failed response with -1,
 * and any throwable with -2, -1.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class UgcItemUploadHelper extends WbApiBaseHelper {

    private static final String ugcItemUploadApiName = "wb_api_ugcitem_upload";
    private static final String ugcItemUploadApiVersion = "1.0.0";

    /**
     * The caller's request, with its title, price and picture list, is handed to the base helper,
     * which owns it from here.
     */
    public UgcItemUploadHelper(WbMsgUgcItemUploadReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return ugcItemUploadApiName;
    }

    @Override
    protected String getApiVersion() {
        return ugcItemUploadApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            } else {
                Gson gson = new Gson();
                // The parsed result exists only in this callback.
                WbMsgIssueUgcResultDO ret = gson.fromJson(resp.data, WbMsgIssueUgcResultDO.class);
                if (null != listener) {
                    listener.onDataReceived(0, resp.getRet(), ret);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        // Always returns null, so the listener is the only way to receive the upload result.
        return null;
    }
}
