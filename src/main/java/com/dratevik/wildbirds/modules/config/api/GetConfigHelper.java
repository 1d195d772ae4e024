/*
 * Requests the client configuration through the base API helper under a fixed name and version,
 * built from a WbMsgGetConfigReq. When the wrapped response reports success and has data, the data
 * string goes to the ConfigManager registered as "config_manager", which updates its settings in
 * place.
 */
package com.dratevik.wildbirds.modules.config.api;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.config.ConfigManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class GetConfigHelper extends WbApiBaseHelper {

    private static final String API_NAME = "wb_api_get_config";
    private static final String API_VERSION = "1.0.0";


    public GetConfigHelper(WbMsgGetConfigReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return API_NAME;
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION;
    }

    /**
     * Callers see the result only through the ConfigManager's state, since this always returns
     * null. Any exception, such as a ClassCastException if the service is not a ConfigManager, is
     * logged and not thrown.
     */
    @Override
    public Object parseResponse(byte[] response) {
        try {
            WBApiResponse responseWrapper = new WBApiResponse(response);
            if (responseWrapper.isSuccess()) {
                if (!StringUtil.isEmpty(responseWrapper.data)) {
                    ConfigManager cm = (ConfigManager) ServiceProxyFactory.getInstance().getService("config_manager");
                    cm.parseConfig(responseWrapper.data);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
        return null;
    }
}
