/*
 * Requests area data for a config key and value and turns the reply into a WbMsgHatAreaDataDO
 * holding province, city and area lists. The constructor hands the request to the base helper, and
 * the two getters name the API and its version. parseResponse decodes the raw bytes into a
 * WBApiResponse, then reports through the base helper's listener with a status code and the server
 * ret.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class GetAreaDataHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_area_data";
    private static final String version = "1.0.0";

    public GetAreaDataHelper(WbMsgGetAreaDataReq req) {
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

    @Override
    public Object parseResponse(byte data[]) {
        WbMsgHatAreaDataDO detailInfo = null;
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(data);

            // 如果访问失败，直接返回错误码
            if (!response.isSuccess()) {
                // A null listener is allowed; the result then reaches callers only through the
                // return value.
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
                return null;
            }

            // 如果data内容为空字符串，也返回错误码
            if (StringUtil.isBlank(response.data)) {
                // Status 0 with no object tells listeners the call succeeded but carried nothing,
                // unlike -1 for a failed call.
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet());
                }
                return null;
            }

            // 解析返回结果
            Gson gson = new Gson();
            detailInfo = gson.fromJson(response.data, WbMsgHatAreaDataDO.class);

            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), detailInfo);
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                // -2 marks a local failure such as bad JSON, and ret is fixed at -1 because the
                // response may never have been decoded; a listener that throws above is also
                // caught here and called again.
                listener.onDataReceived(-2,  -1);
            }
            detailInfo = null;
        }
        return detailInfo;
    }
}
