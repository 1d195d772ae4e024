/*
 * Uploads a list of user photos and parses the reply into a WbMsgAwardDO. The constructor passes
 * the request to the base helper. parseResponse reports to the listener -1 with the server ret on
 * failure, 0 with ret and no object for a blank body, 0 with ret and the award on success, and -2
 * with -1 on any exception.
 */
package com.dratevik.wildbirds.modules.common.api.user.photo;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class AddUserImgHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_add_user_img";
    private static final String version = "1.0.0";

    public AddUserImgHelper(WbMsgAddUserImgReq req) {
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
        WbMsgAwardDO detailInfo = null;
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
            detailInfo = gson.fromJson(response.data, WbMsgAwardDO.class);
            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), detailInfo);
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so an award parsed before a failing listener call is not returned.
            detailInfo = null;
        }
        return detailInfo;
    }
}
