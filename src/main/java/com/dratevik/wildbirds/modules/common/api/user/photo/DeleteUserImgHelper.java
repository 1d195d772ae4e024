/*
 * Deletes one user photo by id and reports the outcome only through the base helper's listener.
 * The reply body is never parsed, so parseResponse returns null on every path and the server ret
 * is the only information passed on.
 */
package com.dratevik.wildbirds.modules.common.api.user.photo;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class DeleteUserImgHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_del_user_img";
    private static final String version = "1.0.0";

    public DeleteUserImgHelper(WbMsgDeleteUserImgReq req) {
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

    /**
     * Reports 0 with the server ret on success, -1 with the server ret on failure, and -2 with
     * ret -1 when anything throws.
     */
    @Override
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(data);

            // 如果访问失败，直接返回错误码
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
                return null;
            }
            if (listener != null) {
                listener.onDataReceived(0, response.getRet());
            }

        } catch (Throwable e) {
            // An exception thrown by the listener's status-0 or -1 call above is caught here too,
            // so that listener may be called a second time with -2.
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
