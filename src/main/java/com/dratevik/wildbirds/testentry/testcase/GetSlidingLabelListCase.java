/*
 * Requests the sliding-label list once per click by handing a no-argument helper and a fixed
 * string to a newly created ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.video.api.GetSlidingLabelListHelper;

@UITestCase(title = "3.2", enabled = true)
public class GetSlidingLabelListCase extends DefaultTestCase {
    @Override
    public String getName() {
        return "get sliding label list api";
    }

    @Override
    public void onClick(View v) {
        // The helper has no parameters, so no category or type can be picked from this case.
        GetSlidingLabelListHelper getSlidingLabelListHelper = new GetSlidingLabelListHelper();
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetSlidingLabelListHelper", getSlidingLabelListHelper);
    }
}
