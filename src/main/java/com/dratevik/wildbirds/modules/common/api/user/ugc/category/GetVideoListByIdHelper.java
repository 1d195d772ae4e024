/*
 * Calls the video list by id API with a category id request. Only failures reach the listener: a
 * failed response gives -1 and a throwable is logged and given -2, -1. A successful response
 * produces no callback and no parsed data.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc.category;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetVideoListByIdHelper extends WbApiBaseHelper {

    private static final String videoListByIdApiName = "wb_api_get_video_list_by_id";
    private static final String videoListByIdApiVersion = "1.0.0";

    public GetVideoListByIdHelper(WbMsgGetCategoryItemListByIdReq req) {
        // Holds on to the category id request through the base helper.
        super(req);
    }

    @Override
    protected String getApiName() {
        return videoListByIdApiName;
    }

    @Override
    protected String getApiVersion() {
        return videoListByIdApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            // There is no success branch, so a successful response ends here with no listener
            // call.
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        // Returns null on every path.
        return null;
    }
}
