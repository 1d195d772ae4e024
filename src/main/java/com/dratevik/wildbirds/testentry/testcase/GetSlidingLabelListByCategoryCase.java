/*
 * Sends a sliding-label request for one fixed type id on click: a request body gets typeId, is
 * passed to the helper's constructor, and the helper is sent through a new ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.GetSlidingLabelListByCategoryHelper;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.WbMsgGetSlidingLabelListByCategoryReq;

@UITestCase(
		title = "3.4.0",
		enabled = true
)
public class GetSlidingLabelListByCategoryCase extends DefaultTestCase {
    @Override
    public String getName() {
        return "get sliding label list by category api";
    }

    @Override
    public void onClick(View v) {
    	WbMsgGetSlidingLabelListByCategoryReq reqBody = new WbMsgGetSlidingLabelListByCategoryReq();
        // Only typeId is set, to the constant 2L; other request fields keep the class's starting
        // values.
        reqBody.typeId = 2L;
        // The helper receives the body at construction, so the type id has to be assigned before
        // this line.
        GetSlidingLabelListByCategoryHelper getSlidingLabelListByCategoryHelper =
                new GetSlidingLabelListByCategoryHelper(reqBody);
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetSlidingLabelListByCategoryHelper", getSlidingLabelListByCategoryHelper);
    }
}
