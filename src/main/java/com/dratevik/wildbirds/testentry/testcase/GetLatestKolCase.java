/*
 * Sends one latest-KOL request per click by handing a default helper and a fixed string to a new
 * ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.kol.GetLatestKolHelper;

/**
 * 拉取曝光姬
 * 
 *
 */
@UITestCase(title = "3.1", enabled = true)
public class GetLatestKolCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get latest kol api";
	}

	@Override
	public void onClick(View v) {
		// The helper takes no arguments, so every click issues the same request.
		GetLatestKolHelper helper = new GetLatestKolHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetLatestKolHelper", helper);
	}

}
