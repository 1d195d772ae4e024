/*
 * Service proxy for the resource locator. It builds the config file provider, config info
 * processor, datatype factory and page resource processor on demand. Any other key, including the
 * intent builder and URI processor keys, gets null, so ServiceProxyBase asks the parent proxy.
 */
package com.dratevik.android.resourcelocator;

import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyBase;
import com.dratevik.android.resourcelocator.impl.ConfigFileProvider;
import com.dratevik.android.resourcelocator.impl.ConfigInfoProcessor;
import com.dratevik.android.resourcelocator.impl.DatatypeFactory;
import com.dratevik.android.resourcelocator.impl.PageResourceProcessor;

public class ResourceProxy extends ServiceProxyBase {

    public ResourceProxy(ServiceProxy parent) {
        // No context is passed here, so getContext uses one set later through setContext, or else
        // the parent's.
        super(parent);
    }

    @Override
    protected Object createService(String service) {

        Object obj = null;
        if (TextUtils.equals(service, IConstants.CONFIG_FILE_PROVIDER_KEY)) {
            obj = new ConfigFileProvider();
        } else if (TextUtils.equals(service, IConstants.CONFIG_INFO_PROCESSOR_KEY)) {
            obj = new ConfigInfoProcessor();
        } else if (TextUtils.equals(service, IConstants.DATATYPE_FACTORY_KEY)) {
            obj = new DatatypeFactory();
        } else if (TextUtils.equals(service, IConstants.PAGE_RESOURCE_PROCESSOR_KEY)) {
            // The context is captured when the service is created. Because this key is cached
            // strongly, the first context seen stays with the instance.
            obj = new PageResourceProcessor(this.getContext());
        }

        return obj;
    }

}
