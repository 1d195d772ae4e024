/*
 * Entry activity with no screen of its own: it decides where a launch or a link should go, starts
 * that activity and then finishes itself. A MAIN launch is routed by login state and splash-video
 * state to a video splash, a static splash, a guide or a video guide. A VIEW intent with a data
 * URI is resolved through the resource locator service and started if it is found. Any other
 * action starts nothing. The routing decisions read shared state from the user-info and splash
 * services through the service proxy factory.
 */
package com.dratevik.wildbirds.core.resourcelocator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IResourceLocator;
import com.dratevik.android.resourcelocator.datatype.LocateResult;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.SpUpdate;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.guide.GuideActivity;
import com.dratevik.wildbirds.modules.guide.GuideVideoActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashActivity;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.modules.splash.SplashVideoActivity;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent();
	}

	private void processIntent() {
		Intent i = getIntent();
		String action = i.getAction();

		if (Intent.ACTION_MAIN.equals(action)) {
			if (((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info")).isLoggedIn()) {
				// A logged-in user gets the video splash only when an unplayed video path exists
				// and the splash service reports high resolution; otherwise the static splash is
				// shown.
				if (hasSplashVideo() && supportVideo()) {
					//有视频闪屏 且支持视频 播放视频闪屏
					gotoVideoSplash();
				} else {
					//否则加载启动图
					gotoSplash();
				}
			} else {
				//未登录分流引导页
				if (needGotoGuide()) {
					//去引导页
					gotoGuide();
				} else if (supportVideo()) {
					//去视频引导页
					gotoVideoGuide();
				} else {
					//去启动图
					gotoSplash();
				}
			}
		} else if (android.content.Intent.ACTION_VIEW.equals(action)) {
			gotoPage(i);
		}

		// Runs after every branch, including those that started nothing, so this activity never
		// stays on the back stack.
		finish();
	}

	private boolean hasSplashVideo() {
		SplashManager temSplash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
		boolean isVideoPlayed = temSplash.isVideoPlayed();
		// Once the video has played it is not offered again, even if a path is still stored.
		if (isVideoPlayed) {
			return false;
		}
		return temSplash.getVideoPath() != null;
	}

	private boolean supportVideo() {
		SplashManager temSplash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
		return temSplash.isHighResolution();
	}

	private boolean needGotoGuide() {
		int checkUpdateState = SpUpdate.checkUpdateState();
		// A check-update state of -1 never shows the guide.
		if (-1 == checkUpdateState) {
			return false;
		}

		String[] stringArray = getResources().getStringArray(R.array.guide_versions);
		if (stringArray == null || stringArray.length <= 0) {
			return false;
		}

		String guideVersion = AppConfig.getStringResource(R.string.guide_version);

		boolean isGuideVersionEquals = false;
		// Blank entries are skipped; for example, entries {"", "x"} with a configured guide
		// version of "x" return true, while a version missing from the array returns false.
		for (String version : stringArray) {
			if (StringUtil.isBlank(version)) {
				continue;
			}
			if (version.equals(guideVersion)) {
				isGuideVersionEquals = true;
				break;
			}
		}

		return isGuideVersionEquals;
	}

	private void gotoPage(Intent i) {
		if (i == null) {
			return;
		}

		String uri = i.getDataString();
		if (StringUtil.isBlank(uri)) {
			return;
		}

		try {
			// A link that came from a push is recorded as a page event carrying the notification
			// title before navigation.
			String fromFrom = i.getStringExtra("key_from");
			if ("push".equals(fromFrom)) {
				String title = i.getStringExtra("key_title");
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("title", title);
				StaUtils.trackPageEventWithParams("push", "push_title", properties);
			}
			LocateResult locateResult = ((IResourceLocator) ServiceProxyFactory.getProxy("proxy_resource_locator").getService(
					"service_resource_locator")).locate(uri, false, null);
			// An unresolved URI starts nothing; exceptions from tracking or locating are
			// swallowed, so the activity still finishes.
			if (locateResult.found) {
				Intent destIntent = locateResult.intent;
				startActivity(destIntent);
			}
		} catch (Throwable e) {
		}
	}

	private void gotoGuide() {
		GuideActivity.gotoPage(this);
	}

	private void gotoVideoGuide() {
		GuideVideoActivity.gotoPlayVideo(this);
	}

	private void gotoSplash() {
		SplashActivity.gotoPage(this);
	}

	private void gotoVideoSplash() {
		SplashManager temSplash = (SplashManager) ServiceProxyFactory.getBaseProxy().getService("temp_splash");
		// The video is marked as played before it starts, so on the next launch hasSplashVideo
		// returns false and the static splash is used instead.
		temSplash.markVideoPlayed();
		String videoPath = temSplash.getVideoPath();
		SplashVideoActivity.gotoPlayVideo(this, videoPath);
	}
}
