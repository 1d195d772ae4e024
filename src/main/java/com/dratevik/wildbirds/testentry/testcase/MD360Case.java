/*
 * Starts the MD360 player on a fixed local file URI under /mnt/sdcard/temp. The file's presence is
 * not checked here, so putting it on the device is up to the tester.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.net.Uri;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.md360.MD360PlayerActivity;

@UITestCase(title = "第一组测试", enabled = true)
public class MD360Case extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		MD360PlayerActivity.startVideo(context, Uri.parse("file:///mnt/sdcard/temp/sample360.mp4"));
	}

	@Override
	public String getName() {
		return "md360 case";
	}

}
