/*
 * Reads the check-in history reply and flattens it for callers. parseResponse decodes
 * response.data with Gson into WbMsgCheckinListDO. It copies each item's checkinDate into a string
 * list and pairs that list with the server's currentDate in a CheckinListData. The listener gets 0
 * with that data on success, or -1 with the server ret. When anything throws it gets -2 with -1,
 * and null is returned.
 */
package com.dratevik.wildbirds.modules.common.api.checkin;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

public class GetCheckinListHelper extends WbApiBaseHelper {
    /**
     * 接口名称
     */
    private final static String apiName = "wb_api_get_checkin_list";
    /**
     * 接口版本
     */
    private final static String apiVersion = "1.0.0";

    public GetCheckinListHelper() {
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
        CheckinListData checkinListData = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            boolean ret = response.isSuccess();
            // A success reply that carries no data is reported as -1, the same as a failed reply,
            // and is never handed to Gson.
            if (!ret || response.data==null) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                WbMsgCheckinListDO listDO = gson.fromJson(response.data, WbMsgCheckinListDO.class);

                // Created before the null check, so a reply without checkinRespList gives an empty
                // list rather than null.
                List<String> checkinDates = new ArrayList<String>();

                if (listDO.checkinRespList != null) {
                    // Dates keep the server's order, and an item whose checkinDate is null adds a
                    // null entry.
                    for (WbMsgCheckinDO item : listDO.checkinRespList) {
                        checkinDates.add(item.checkinDate);
                    }
                }

                checkinListData = new CheckinListData();
                checkinListData.currentDate = listDO.currentDate;
                checkinListData.checkinDates = checkinDates;

                if(listener != null) {
                    listener.onDataReceived(0, response.getRet(), checkinListData);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);

            if (listener!=null) {
                listener.onDataReceived(-2, -1);
            }
            checkinListData = null;
        }
        return checkinListData;
    }
}
