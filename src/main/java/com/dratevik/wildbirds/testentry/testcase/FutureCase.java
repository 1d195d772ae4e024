/*
 * Test entry button that tries to cancel an API request right after sending it, through the Future
 * the handler returns.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.getsrvlist.GetSrvIpListHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.concurrent.Future;

@UITestCase(title="api测试", enabled = true)
public class FutureCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();

        Future<WBApiResponse> future = apiHandler.sendAsyncWithListener("testFuture", new GetSrvIpListHelper(), new ApiHandler.OnRequestListener() {
            @Override
            public void onResponse(WBApiResponse response) {

            }
        });

        try {
            // The boolean from cancel(true) is logged. True means the request had not finished and
            // is now cancelled; false means it had already completed or could not be cancelled.
            WBLog.debug("tester", "api request cancel ret: " + future.cancel(true));
            // After a successful cancel, get throws CancellationException, which the catch below
            // prints. Otherwise get blocks this click handler until the response arrives.
            final WBApiResponse response=future.get();//等待返回
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "future case";
    }
}
