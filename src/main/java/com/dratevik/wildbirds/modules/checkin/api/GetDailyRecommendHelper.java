/*
 * Requests the daily recommendation through WbApiBaseHelper under a fixed API name and version,
 * and turns the raw response bytes into one VideoItem. parseResponse returns that item and also
 * reports the outcome to the listener held by the base class: 0 for success, -1 when the response
 * reports failure, and -2 when parsing throws.
 */
package com.dratevik.wildbirds.modules.checkin.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class GetDailyRecommendHelper extends WbApiBaseHelper {
    public GetDailyRecommendHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return "wb_api_get_recommend_daily";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    /**
     * Returns null whenever no item was built, so callers must handle null even on a successful
     * but empty response. The listener is optional and is skipped when absent.
     */
    @Override
    public Object parseResponse(byte[] responseData) {
        OnDataReceivedListener listener = getListener();
        VideoItem item = null;
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (response.isSuccess()) {
                if (!StringUtil.isBlank(response.data)) {
                    WbMsgCommonItemDO WbMsgCommonItemDO = new Gson().fromJson(response.data, WbMsgCommonItemDO.class);
                    item = new VideoItem(WbMsgCommonItemDO);
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet(), item);
                    }
                } else {
                    // A success with blank data still reports 0, but through the overload that
                    // carries no item.
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            }
        } catch (Throwable e) {
            // Any Throwable ends here, including malformed JSON from Gson. The item is discarded,
            // and the listener gets -2 with -1 in place of a server ret code.
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            item = null;
        }
        return item;
    }
}
