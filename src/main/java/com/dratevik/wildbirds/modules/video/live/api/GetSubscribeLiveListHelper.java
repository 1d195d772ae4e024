/*
 * Fetches the user's subscribed live entries without a request object and reports through the base
 * helper's listener: code 0 with the item list when data is present, code 0 without items when
 * data is blank, -1 for a server failure, and -2 with ret -1 on any exception. Items are filtered
 * by status the same way as the general live list.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取订阅的直播列表
 **/
public class GetSubscribeLiveListHelper extends WbApiBaseHelper {

    public GetSubscribeLiveListHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return "wb_api_get_subscriber_livelist";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Object parseResponse(byte[] responseBody) {
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse apiResponse = new WBApiResponse(responseBody);
            if (apiResponse.isSuccess()) {
                // Blank data counts as success with nothing to list, so the listener gets the
                // two-argument call and the method returns null.
                if (!StringUtil.isBlank(apiResponse.data)) {
                    ArrayList<LiveItem> liveItems = new ArrayList<LiveItem>();
                    if (!StringUtil.isBlank(apiResponse.data)) {
                        JSONArray jsonArray = new JSONArray(apiResponse.data);
                        int length = jsonArray.length();

                        Gson gson = new Gson();
                        for (int i = 0; i < length; i++) {
                            WbMsgLiveItemDO liveItemDO = gson.fromJson(jsonArray.getString(i), WbMsgLiveItemDO.class);
                            // only items with status 0, 1 or 2 are listed
                            if (liveItemDO != null
                                    && (liveItemDO.status == 0
                                    || liveItemDO.status == 1
                                    || liveItemDO.status == 2)) {
                                liveItems.add(new LiveItem(liveItemDO));
                            }
                        }

                        if (listener != null) {
                            listener.onDataReceived(0, apiResponse.getRet(), liveItems);
                        }
                    }
                    // Only this branch returns the parsed list, and the listener has already
                    // received the same list.
                    return liveItems;
                } else {
                    if (listener != null) {
                        listener.onDataReceived(0, apiResponse.getRet());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, apiResponse.getRet());
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);

            if (listener != null) {
                // The catch also covers anything thrown by the listener calls inside the try, in
                // which case the listener is called a second time with -2.
                listener.onDataReceived(-2, -1);
            }
        }

        return null;
    }
}
