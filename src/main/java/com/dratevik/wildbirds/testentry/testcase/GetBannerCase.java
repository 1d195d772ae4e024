/*
 * Test entry button that fetches the banner list through the banner API on each click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.banner.GetBannerHelper;

@UITestCase(title="2.2", enabled = true)
public class GetBannerCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();
        // The helper takes no arguments, and the request runs asynchronously with no listener, so
        // nothing here uses the banner list.
        apiHandler.sendAsync("requestGetBanner", new GetBannerHelper());
    }

    @Override
    public String getName() {
        return "get banner list api";
    }

}
