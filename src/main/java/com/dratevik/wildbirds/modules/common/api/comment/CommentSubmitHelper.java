/*
 * Submits a comment, handing WbMsgCommentSubmitReq to the base class, and reads the reply as an
 * award. parseResponse decodes response.data with Gson into WbMsgAwardDO and passes it to the
 * listener with code 0. A non-success reply sends -1 with the server's ret. Any Throwable is
 * logged, reported as -2 with -1, and makes the method return null.
 */
package com.dratevik.wildbirds.modules.common.api.comment;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

public class CommentSubmitHelper extends WbApiBaseHelper {
    private final static String apiName = "wb_api_comment";
    private final static String apiVersion = "1.0.0";

    public CommentSubmitHelper(WbMsgCommentSubmitReq req) {
        super(req);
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

        // Stays null unless the reply is a success. Unlike the check-in helper, a null Gson result
        // is still passed on with code 0.
        WbMsgAwardDO award = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            boolean ret = response.isSuccess();
            if (!ret) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                award = gson.fromJson(response.data, WbMsgAwardDO.class);
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), award);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);

            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            award = null;
        }
        return award;
    }
}
