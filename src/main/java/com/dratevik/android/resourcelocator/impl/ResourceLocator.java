/*
 * Resolves a URI string to a resource. The constructor loads and parses the config once through
 * services from the "proxy_resource_locator" proxy, and sets ready only when both steps succeed;
 * until then locate always returns FAILURE. Each locate call fetches a URI processor and an intent
 * builder and lets the URI processor match the string. It then picks the resource processor
 * registered under the URI's scheme and delegates to it with the parsed config.
 */
package com.dratevik.android.resourcelocator.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.IConfigFileProvider;
import com.dratevik.android.resourcelocator.IConfigInfoProcessor;
import com.dratevik.android.resourcelocator.IIntentBuilder;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.android.resourcelocator.IResourceProcessor;
import com.dratevik.android.resourcelocator.IUriProcessor;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.LocateResult;

public class ResourceLocator implements IResourceLocator {

    private Context context;
    private ServiceProxy serviceProxy;
    private ILogger logger;
    /**
     * True only when appConfig was parsed; set once during construction and never reset.
     */
    private boolean ready;
    private IAppConfig appConfig;

    public ResourceLocator(Context context) {
        this.context = context;
        initServices();
    }

    private void initServices() {
        // With no proxy nothing else is set and logger stays null, but locate returns before using
        // it because ready stays false.
        serviceProxy = ServiceProxyFactory.getProxy("proxy_resource_locator");
        if (null != serviceProxy) {
            logger = (ILogger) serviceProxy.getService("common_logger");
            IConfigFileProvider configFileProvider = (IConfigFileProvider) serviceProxy.getService("temp_service_rl_config_file_provider");

            byte[] buffer = configFileProvider.loadConfigFile(context, logger);
            if (null != buffer) {
                IConfigInfoProcessor processor = (IConfigInfoProcessor) serviceProxy.getService("temp_service_rl_config_info_processor");
                appConfig = processor.parseConfig(buffer, logger);

                if(null != appConfig){
                    ready = true;
                }
            }
        }
    }

    @Override
    public LocateResult locate(String uri, boolean performAction, Object newExtra) {
        LocateResult result = LocateResult.FAILURE;
        if (!ready) {
            return result;
        }

        try {
            // These services are fetched on each call rather than cached in fields.
            IUriProcessor uriProcessor = (IUriProcessor) this.serviceProxy.getService("temp_service_rl_uri_processor");
            IIntentBuilder intentBuilder = (IIntentBuilder) this.serviceProxy.getService("temp_service_rl_intent_builder");
            // getScheme takes no argument, so it reports on the URI last given to matches; matches
            // has to run before it and before the host lookup in the processor.
            if (uriProcessor.matches(uri)) {
                String scheme = uriProcessor.getScheme();
                // The scheme doubles as the service key, so a URI whose scheme has no registered
                // service ends in FAILURE without any log.
                IResourceProcessor processor = (IResourceProcessor) this.serviceProxy.getService(scheme);
                if (null != processor) {
                    result = processor.process(uriProcessor, appConfig, intentBuilder, performAction, logger, newExtra);
                }
            }
        } catch (Exception e) {
            logger.warn("ResourceLocator", "Locate resource error: " + e.toString());
            result = LocateResult.FAILURE;
        }

        return result;
    }

    @Override
    public String resolveAlias(String processorService, String className){
        // Aliases are resolved only for the page processor's service name and only once the config
        // has been parsed; every other case returns null.
        if(TextUtils.equals(processorService, "service_rl_page_resource_processor") && null != appConfig){
            return appConfig.getAliasByClass(className);
        }

        return null;
    }
}
