/*
 * Turns raw config bytes into an IAppConfig: the bytes are decoded as UTF-8 and parsed as one JSON
 * object. That object is handed to an app config created by the datatype factory looked up from
 * the "proxy_resource_locator" service proxy. Any failure along the way, such as malformed JSON or
 * a missing factory, yields null after a debug log.
 */
package com.dratevik.android.resourcelocator.impl;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.IConfigInfoProcessor;
import com.dratevik.android.resourcelocator.IDatatypeFactory;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;

import org.json.JSONObject;

public class ConfigInfoProcessor implements IConfigInfoProcessor {

    private static final String CHARSET_NAME = "UTF-8";

    @Override
    public IAppConfig parseConfig(byte[] configFile, ILogger logger) {
        IAppConfig result = null;
        try {
            String resultEncoding = new String(configFile,CHARSET_NAME);
            JSONObject configObj = new JSONObject(resultEncoding);

            // The factory is looked up again on every call rather than kept in a field.
            IDatatypeFactory typeFactory = (IDatatypeFactory) ServiceProxyFactory.getProxy("proxy_resource_locator").getService("temp_service_rl_datatype_factory");

            result = typeFactory.createAppConfig();
            result.parse(configObj);
        } catch (Exception e) {
            logger.debugWithThrowable("ResourceLocator", "Error occured when parsing config file.", e);
            // A null result tells ResourceLocator that parsing failed, so it never marks itself
            // ready with a half-filled config.
            result = null;
        }

        return result;
    }
}
