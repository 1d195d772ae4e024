/*
 * Handles the label-search call to the wb_api_search_label API at version 1.0.0, built from a
 * WbMsgSearchLabelReq that is passed to the base helper. parseResponse turns the raw response
 * bytes into a WBApiResponse. It reports the outcome through whatever listener getListener()
 * returns at that moment, so the listener has to be in place before the response is parsed.
 * onDataReceived gets category -1 when the response is not successful and 0 when its payload is
 * blank, each with the response's ret code.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("rawtypes")
public class SearchLabelHelper extends WbApiBaseHelper {
    /**
     * When using this constructor, remember to call setListener(OnDataReceivedListener listener) to set
     * OnDataReceivedListener listener
     */
    public SearchLabelHelper(WbMsgSearchLabelReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return "wb_api_search_label";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Object parseResponse(byte[] data) {
        ArrayList resultList = null;
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(data);
            // With no listener set, both outcomes go unreported and the method returns null.
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                if (StringUtil.isBlank(response.data)) {
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    ArrayList newList = new ArrayList<>();
                    if (StringUtil.isBlank(response.data)) {
                        resultList = newList;
                    } else {
                        JSONArray jsonArray = new JSONArray(response.data);
                        int len = jsonArray.length();
                        Gson gson = new Gson();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return resultList;
    }
}
