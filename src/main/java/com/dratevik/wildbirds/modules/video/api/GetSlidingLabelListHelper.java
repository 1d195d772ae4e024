/*
 * Fetches the list of sliding labels and hands the parsed result to a listener instead of
 * returning it. The class names the API and version for the base helper; parseResponse turns the
 * raw bytes into WbMsgSlidingLabelItemDO objects. It reports outcomes as codes: -1 with ret on API
 * failure, 0 with ret when data is blank, 0 with ret and the list on success, and -2 with -1 when
 * anything throws.
 */
package com.dratevik.wildbirds.modules.video.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetSlidingLabelListHelper extends WbApiBaseHelper {
    private final static String API_NAME    = "wb_api_get_slidinglabel_list";
    private final static String VERSION     = "1.0.0";

    public GetSlidingLabelListHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return API_NAME;
    }

    @Override
    protected String getApiVersion() {
        return VERSION;
    }


    @Override
    public Object parseResponse(byte[] response) {

        // The listener is read once so that every path reports to the same object, and each report
        // checks it for null.
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse apiResponse = new WBApiResponse(response);
            // Signals -1 with the response's ret code when the API reports failure, and stops
            // there.
            if (!apiResponse.isSuccess() && listener != null) {
                listener.onDataReceived(-1, apiResponse.getRet());
                return null;
            }

            if(StringUtil.isBlank(apiResponse.data)) {
                if (listener != null) {
                    listener.onDataReceived(0, apiResponse.getRet());
                }
            } else {
                List<WbMsgSlidingLabelItemDO> itemList = new ArrayList<WbMsgSlidingLabelItemDO>();
                // data must be a JSON array string; each element is read back as a string and
                // bound by Gson, so a non-array payload throws and ends in the -2 report.
                JSONArray dataArray = new JSONArray(apiResponse.data);
                int count = dataArray.length();
                Gson gson = new Gson();
                for (int index = 0; index < count; index++) {

                    WbMsgSlidingLabelItemDO item = gson.fromJson(dataArray.getString(index), WbMsgSlidingLabelItemDO.class);
                    // Elements that Gson maps to null are dropped, so the list can be shorter than
                    // the array.
                    if (item != null) {
                        itemList.add(item);
                    }
                }
                if (listener != null) {
                    listener.onDataReceived(0, apiResponse.getRet(), itemList);
                }
            }
        } catch (Throwable e) {
            // Throwable is caught so malformed JSON or a failing response wrapper becomes a -2
            // report rather than an exception for the caller.
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        // Results reach the caller only through the listener.
        return null;
    }
}
