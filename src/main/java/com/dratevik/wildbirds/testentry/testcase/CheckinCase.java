/*
 * Test entry button that fires the check-in API request on each click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.checkin.CheckinHelper;

@UITestCase(title="2.0", enabled = true)
public class CheckinCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();
        // The helper takes no request object, so every click sends an identical request. No
        // listener is attached, so the result is not seen here.
        apiHandler.sendAsync("requestCheckin", new CheckinHelper());
    }

    @Override
    public String getName() {
        return "checkin test";
    }

}
