/*
 * Requests one topic's detail by building a WbMsgTalkTopicDetailReq with a fixed typeId, wrapping
 * it in GetTalkDetailHelper and sending it asynchronously through a new ApiHandler under
 * requestGetTalkDetail.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.talk.GetTalkDetailHelper;
import com.dratevik.wildbirds.modules.common.api.talk.WbMsgTalkTopicDetailReq;

/**
 * @Description: 话题详情api
 *
 */
@UITestCase(title = "2.2", enabled = true)
public class TalkDetailCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        WbMsgTalkTopicDetailReq req = new WbMsgTalkTopicDetailReq();
        req.typeId = 160;
        GetTalkDetailHelper helper = new GetTalkDetailHelper(req);
        // The handler is created per click, so no handler state is kept between taps.
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetTalkDetail", helper);
    }

    @Override
    public String getName() {
        return "get talk topic detail api";
    }
}
