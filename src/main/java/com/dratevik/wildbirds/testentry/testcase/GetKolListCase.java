/*
 * Sends one KOL list request per click, using a no-argument helper and a fixed string passed to a
 * fresh ApiHandler.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.kol.GetKolListHelper;

@UITestCase(title = "3.1", enabled = true)
public class GetKolListCase extends DefaultTestCase {

	@Override
	public String getName() {
		return "get kol list api";
	}

	@Override
	public void onClick(View v) {
		// A new helper per click means no paging position carries over between clicks.
		GetKolListHelper helper = new GetKolListHelper();
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetKolListHelper", helper);
	}

}
