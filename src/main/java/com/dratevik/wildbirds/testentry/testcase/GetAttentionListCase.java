/*
 * Test entry button that requests the attention list, with no parameters, on each click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.attention.GetAttentionListHelper;

@UITestCase(title="2.0", enabled = true)
public class GetAttentionListCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();

        // A new handler per click sends the request asynchronously. No listener is passed, so the
        // list is not shown.
        apiHandler.sendAsync("requestGetAttentionList", new GetAttentionListHelper());
    }

    @Override
    public String getName() {
        return "get attention list test";
    }

}
