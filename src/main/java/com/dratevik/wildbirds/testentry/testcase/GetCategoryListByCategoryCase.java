/*
 * Runs a category-list fetch off the click path: the click builds a Runnable, looks up the
 * "thread" service from the proxy factory, and hands the Runnable to it with a name. The business
 * object and its page request are created inside the Runnable, so they are built on the thread
 * service's side.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.GetCategoryListByCategoryBusiness;

@UITestCase(
                title = "3.4.0",
                enabled = true
    )
public class GetCategoryListByCategoryCase extends DefaultTestCase{

    @Override
    public String getName() {
        return "get category list by category api";
    }

    @Override
    public void onClick(View view) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Both constructor arguments are fixed at 1L, so every click asks for the same
                // data.
                GetCategoryListByCategoryBusiness business = new GetCategoryListByCategoryBusiness(1L, 1L);
                // The pair 0, 20 is fixed, so repeated clicks request the same range.
                business.fetchList(0, 20);
            }
        };
        // The service is fetched by the key "thread" and cast to IThread; the cast throws
        // ClassCastException if another type is registered under that key.
        IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getService("thread");
        thread.execute(runnable, "GetCategoryListByCategoryBusinessRunnable");
    }
}
