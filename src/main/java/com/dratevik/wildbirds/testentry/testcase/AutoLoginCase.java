/*
 * Test entry button that resends the auto login request, using the token currently held by the
 * user info service.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.login.AutoLoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgAutoLoginReq;
import com.dratevik.wildbirds.modules.login.UserInfoManager;

@UITestCase(title="api测试", enabled = true)
public class AutoLoginCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        // The service is fetched by the name user_info and cast to UserInfoManager. Anything else
        // registered under that name would throw a ClassCastException at click time.
        UserInfoManager userInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getService("user_info");
        String token = userInfoManager.getToken();

        WbMsgAutoLoginReq req = new WbMsgAutoLoginReq();
        // The token is passed on without any check, so an empty or null value is sent as is.
        req.token = token;

        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestAutoLogin", new AutoLoginHelper(req));
    }

    @Override
    public String getName() {
        return "自动登录测试";
    }
}
