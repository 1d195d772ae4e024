/*
 * Clicking the entry opens OrderListActivity with an explicit intent and no extras, using the
 * inherited context.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.buy.order.OrderListActivity;

@UITestCase(title = "3.0", enabled = true)
public class OrderListCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		context.startActivity(new Intent(context, OrderListActivity.class));
	}

	@Override
	public String getName() {
		return "order list case";
	}

}
