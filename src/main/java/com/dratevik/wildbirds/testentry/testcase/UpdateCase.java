/*
 * Runs the update flow on tap. It looks up the service registered as update through the base
 * proxy, casts it to UpdateManager, and runs it with a new UpdateDelegate and UpdateCallback.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.update.UpdateManager;
import com.dratevik.wildbirds.modules.update.UpdateCallback;
import com.dratevik.wildbirds.modules.update.UpdateDelegate;

/**
 * @Description: 用来测试UpdateManager
 *
 */
@UITestCase(title = "api测试", enabled = true)
public class UpdateCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        // The cast assumes the update service is an UpdateManager; any other type throws
        // ClassCastException here.
        UpdateManager manager = (UpdateManager) ServiceProxyFactory.getBaseProxy().getService("update");
        manager.runDelegate(context, new UpdateDelegate(), new UpdateCallback());
    }


    @Override
    public String getName() {
        return "update api test";
    }
}
