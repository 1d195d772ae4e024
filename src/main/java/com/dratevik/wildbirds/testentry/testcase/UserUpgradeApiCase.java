/*
 * Sends the user upgrade request asynchronously on each tap, passing a new UserUpgradeHelper to a
 * new ApiHandler under the name requestUserUpgrade.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.UserUpgradeHelper;

/**
 * @Description: 用户升级api
 *
 */
@UITestCase(title = "2.0", enabled = true)
public class UserUpgradeApiCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        ApiHandler apiHandler = new ApiHandler();
        // Unlike the other API cases, no request object is built; the helper is created with no
        // arguments.
        UserUpgradeHelper helper = new UserUpgradeHelper();
        apiHandler.sendAsync("requestUserUpgrade", helper);
    }

    @Override
    public String getName() {
        return "user upgrade api test";
    }
}
