/*
 * Clicking the entry starts ImageTagActivity through an explicit intent with no extras, using the
 * context field inherited from the test-case base class.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.image.ImageTagActivity;

@UITestCase(title = "2.0 ui", enabled = true)
public class ImageTagCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ImageTagActivity.class);
		context.startActivity(intent);
	}

	@Override
	public String getName() {
		return "image tag test";
	}
}
