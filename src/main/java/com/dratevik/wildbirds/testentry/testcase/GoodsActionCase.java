/*
 * Opens the goods page by firing an ACTION_VIEW intent whose data is the app's page URL prefix
 * plus "/goods", so whichever activity resolves that URI handles the click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.core.resourcelocator.RlConstants;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

@UITestCase(title = "3.0.1", enabled = true)
public class GoodsActionCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		// Any failure, such as startActivity throwing ActivityNotFoundException when nothing
		// matches the URI, is logged and shown as a toast instead of escaping the click handler.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(RlConstants.PAGE_URL_PREFIX + "/goods"));
			context.startActivity(intent);
		} catch (Throwable t) {
			WBLog.logException(t);
			UiUtils.showToast(context, "Could not open goods page: " + t);
		}
	}

	@Override
	public String getName() {
		return "goods action case";
	}

}
