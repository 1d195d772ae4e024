package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.resourcelocator.RlConstants;

@UITestCase(title = "3.0.1", enabled = true)
public class GoodsActionCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the goods page through the app's own URI scheme; the intent is implicit, so
			// the system picks the handling activity.
			intent.setData(Uri.parse(RlConstants.PAGE_URL_PREFIX + "/goods"));
			context.startActivity(intent);
		} catch (Throwable t) {

		}
	}

	@Override
	public String getName() {
		return "goods action case";
	}

}
