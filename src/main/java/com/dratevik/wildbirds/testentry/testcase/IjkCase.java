/*
 * Launches the live player activity from the entry click with a hard-coded path and the title
 * "test", passing null for the five trailing arguments. The host part is fetched from
 * AppConfig.getRandomHost on every click.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.modules.video.live.LivePlayerActivity;

@UITestCase(title = "第一组测试", enabled = true)
public class IjkCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		// Opens the player on one fixed mp4 path on the app's host.
		LivePlayerActivity.gotoPlayer(context,
				AppConfig.getRandomHost() + "/M00/00/7D/wKgAtFXuYHOASFHABlly70RHU5I051.mp4", "test",
				null, null, null, null, null);

	}

	@Override
	public String getName() {
		return "ijk case";
	}

}
