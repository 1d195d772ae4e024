/*
 * Opens the live page without naming an activity. The resource-locator service resolves the page
 * URL prefix plus the live path into an intent, and that intent is started when a match is found.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.android.resourcelocator.datatype.LocateResult;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.resourcelocator.RlConstants;
import com.dratevik.wildbirds.utils.WBLog;

@UITestCase(title = "3.4.0", enabled = true)
public class LiveCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		try {
			// The locator is fetched from a service proxy by two string keys on every click. A
			// failed lookup or a wrong cast is caught by the catch block below.
			IResourceLocator locator = (IResourceLocator) ServiceProxyFactory.getProxy("proxy_resource_locator")
					.getService("service_resource_locator");
			LocateResult result = locator
					.locate(RlConstants.PAGE_URL_PREFIX + RlConstants.PATH_LIVE, false, null);
			// Only a found result has its intent started. Otherwise the click ends with no visible
			// effect.
			if (result.found) {
				Intent intent = result.intent;
				context.startActivity(intent);
			}
		} catch (Throwable t) {
			// Failures are only logged, so the tester gets no on-screen feedback.
			WBLog.logException(t);

		}
	}

	@Override
	public String getName() {
		return "live case";
	}

}
