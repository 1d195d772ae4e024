/*
 * Names used to look up the resource-locator proxy in ServiceProxyFactory and each of its services
 * in that proxy.
 */
package com.dratevik.android.resourcelocator;

// constants for resourcelocator
public interface IConstants {

    public static final String TAG = "ResourceLocator";

    // using as proxy name
    public static final String PROXY_KEY = "proxy_resource_locator";

    // using as service name
    public static final String INTENT_BUILDER_KEY = "temp_service_rl_intent_builder";
    public static final String URI_PROCESSOR_KEY = "temp_service_rl_uri_processor";
    public static final String DATATYPE_FACTORY_KEY = "temp_service_rl_datatype_factory";
    public static final String CONFIG_FILE_PROVIDER_KEY = "temp_service_rl_config_file_provider";
    public static final String CONFIG_INFO_PROCESSOR_KEY = "temp_service_rl_config_info_processor";
    /**
     * Keys starting with "temp_" are weakly cached by ServiceProxyBase and recreated after garbage
     * collection. This key has no such prefix, so its service is held strongly once it is created.
     */
    public static final String PAGE_RESOURCE_PROCESSOR_KEY = "service_rl_page_resource_processor";
}
