/*
 * Test entry button that sends the close official feedback API request, with no parameters, on
 * each click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.feedback.CloseOfficialFeedbackHelper;

@UITestCase(title="api测试", enabled = true)
public class CloseOfficialFeedbackCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();
        // Each click uses a fresh handler and sends under the name CloseOfficialFeedback. No
        // listener is given, so the response is not observed.
        apiHandler.sendAsync("CloseOfficialFeedback", new CloseOfficialFeedbackHelper());
    }

    @Override
    public String getName() {
        return "close official feedback api";
    }
}
