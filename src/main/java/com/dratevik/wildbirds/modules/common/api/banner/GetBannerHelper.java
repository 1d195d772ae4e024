/*
 * Fetches the banner list without a request object and parses it for a listener and the caller.
 * parseResponse reports -1 with the server's ret on an unsuccessful response, 0 with the item list
 * on success, and -2, -1 on any throwable. It returns the list only on success.
 */
package com.dratevik.wildbirds.modules.common.api.banner;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description: 获得banner列表接口
 */

public class GetBannerHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_banner_list";
    private static final String apiVersion = "3.0.0";

    public GetBannerHelper() {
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
    public Object parseResponse(byte[] responseData) {
        List<WbMsgBannerItemDO> resultDO = null;
        final OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(responseData);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                // The list is created only on success, so a failed response returns null. An empty
                // array still yields an empty list, which is reported with code 0.
                resultDO = new ArrayList<WbMsgBannerItemDO>();
                final JSONArray jsonArray = new JSONArray(response.data);
                final int l = jsonArray.length();
                Gson gson = new Gson();
                for (int i = 0; i < l; i++) {
                    // Each element is read back as a string and parsed on its own, so the items
                    // keep the array's order.
                    final WbMsgBannerItemDO item = gson.fromJson(jsonArray.getString(i), WbMsgBannerItemDO.class);
                    resultDO.add(item);
                }
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), resultDO);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so that items parsed before a failure partway through the array are not
            // returned.
            resultDO = null;
        }
        return resultDO;
    }
}
