/*
 * Fetches the latest KOL entry and wraps it in a KolItem for the caller. parseResponse decodes the
 * bytes into a WBApiResponse, reads its data as a WbMsgCommonItemDO and converts it. It then
 * reports to the base helper's listener: -1 with the server ret on failure, 0 with ret and no
 * object on a blank body, 0 with ret and the KolItem on success, and -2 with -1 if anything
 * throws.
 */
package com.dratevik.wildbirds.modules.common.api.user.kol;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class GetLatestKolHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_latest_kol";
    private static final String version = "1.0.0";

    public GetLatestKolHelper() {
        super(null);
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
        KolItem data2 = null;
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

            // 如果data内容为空字符串，也返回错误码
            if (StringUtil.isBlank(response.data)) {
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet());
                }
                return null;
            }

            // 解析返回结果
            Gson gson = new Gson();
            WbMsgCommonItemDO detailInfo = gson.fromJson(response.data, WbMsgCommonItemDO.class);

            data2 = new KolItem(detailInfo);
            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), data2);
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2,  -1);
            }
            // Reset so a KolItem built before a failing listener call is not returned.
            data2 = null;
        }
        return data2;
    }
}
