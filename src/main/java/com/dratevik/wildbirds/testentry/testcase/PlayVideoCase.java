/*
 * Clicking the entry hands the context to VideoPlayerActivity.testVideo after casting it to
 * Activity. The case therefore needs an Activity context, or the cast throws ClassCastException.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.app.Activity;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;

@UITestCase(title = "第一组测试", enabled = true)
public class PlayVideoCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		VideoPlayerActivity.testVideo((Activity) context);
	}

	@Override
	public String getName() {
		return "play video test";
	}

}
