/*
 * Asks the server for its address list and stores the result in AppConfig rather than returning it
 * or calling a listener. getUrl builds the request JSON, keeps it in the inherited requestJson
 * field and signs it against the web base URL. parseResponse replaces the host list only when the
 * reply reports success.
 */
package com.dratevik.wildbirds.modules.common.api.getsrvlist;

import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WBApiUtils;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取服务器地址列表
 */
public class GetSrvIpListHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_getsrvlst";
    private static final String version = "1.0.0";

    public GetSrvIpListHelper() {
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

    /**
     * 构建请求json串并生成请求URL
     *
     * @return
     */
    @Override
    public String getUrl() {
        // The JSON is saved to requestJson before signing, so the field holds the same JSON that
        // the signed URL carries.
        requestJson = buildRequestJson();
        return WBApiUtils.signUrl(AppConfig.getWebBaseUrl(), requestJson);
    }

    /**
     * 解析返回的json串
     *
     * @param data
     * @return
     */
    @Override
    public Object parseResponse(byte[] data) {
        try {
            //1. 将返回的data转换为JSON
            WBApiResponse response = new WBApiResponse(data);
            if (response.isSuccess()) {
                // 解析
                AppConfig.setHostList(response.data);
            }

            // Success also returns null, because the host list is read from AppConfig instead.
            return null;

        } catch (Throwable e) {
            WBLog.logException(e);
        }
        return null;
    }
}
