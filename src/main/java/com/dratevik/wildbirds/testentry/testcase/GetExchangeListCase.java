/*
 * Sends one exchange-list request per click by giving a no-argument helper and a fixed string to a
 * fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.exchange.GetExchangeListHelper;

@UITestCase(
		title = "2.0",
		enabled = true
)
public class GetExchangeListCase extends DefaultTestCase{

	@Override
	public String getName() {
		return "get exchange list case";
	}

	@Override
	public void onClick(View v) {
		GetExchangeListHelper helper = new GetExchangeListHelper();
		// No handler is kept as a field, so each click works on its own handler instance.
		ApiHandler handler = new ApiHandler();
		handler.sendAsync("requestGetExchangeList", helper);
	}

}
