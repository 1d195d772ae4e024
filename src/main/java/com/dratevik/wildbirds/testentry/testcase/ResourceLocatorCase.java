/*
 * When its view is clicked, asks the resource locator service (fetched through a named proxy) to
 * resolve a goods-list page URL built on the shared page prefix, and starts the activity from the
 * returned intent when a match is found; when there is none, nothing happens.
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

@UITestCase(title = "第一组测试", enabled = true)
public class ResourceLocatorCase extends DefaultTestCase {

    @Override
    public String getName() {
        return "resource locator test";
    }

    @Override
    public void onClick(View v) {
        IResourceLocator resourceLocator = (IResourceLocator) ServiceProxyFactory.getProxy("proxy_resource_locator").getService("service_resource_locator");
        String url = RlConstants.PAGE_URL_PREFIX + "/goodsList?title=骑行&categoryId=1";
        // The last two arguments are passed as false and null; only the found flag and intent of
        // the result are used.
        LocateResult locateResult = resourceLocator.locate(url,false,null);
        if(locateResult.found == true) {
            Intent intent = locateResult.intent;
            // context is not declared in this class, so it comes from DefaultTestCase.
            context.startActivity(intent);
        }
    }
}
