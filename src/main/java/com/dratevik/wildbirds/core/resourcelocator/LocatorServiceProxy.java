/*
 * Supplies the resource locator's services by name: the intent builder, the URI processor and the
 * locator itself are created here, and any other name is passed to the parent proxy.
 */
package com.dratevik.wildbirds.core.resourcelocator;

import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.resourcelocator.ResourceProxy;
import com.dratevik.android.resourcelocator.impl.ResourceLocator;

public class LocatorServiceProxy extends ResourceProxy {

	public static final String SERVICE_NAME = "service_resource_locator";

	public LocatorServiceProxy(ServiceProxy root) {
		super(root);
	}

	@Override
	protected Object createService(String name)
	{
		if (TextUtils.equals(name, "temp_service_rl_intent_builder"))
		{
			return new IntentBuilder();
		}
		
		if (TextUtils.equals(name, "temp_service_rl_uri_processor"))
		{
			return new UriProcessor();
		}
		
		// The locator is built with this proxy's context.
		if (TextUtils.equals(name, SERVICE_NAME))
		{
			return new ResourceLocator(getContext());
		}
		return super.createService(name);
	}
}
