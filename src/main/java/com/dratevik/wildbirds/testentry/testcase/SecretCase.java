/*
 * Registers a labelled test entry whose onClick body is empty, so selecting it gives a name in the
 * list but triggers no action of its own.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;

@UITestCase(title = "第一组测试", enabled = true)
public class SecretCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
	}

	@Override
	public String getName() {
		return "加密测试";
	}

}
