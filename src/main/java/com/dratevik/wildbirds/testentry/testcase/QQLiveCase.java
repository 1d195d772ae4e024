/*
 * Fetches live room data over HTTP on a background task from the thread service. It then reads a
 * stream URL and room name from the JSON reply and opens the video player with them. The click
 * itself returns at once. An empty reply is ignored, and any decoding or parsing failure is only
 * logged.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.core.connector.HttpConnector;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import org.json.JSONObject;

@UITestCase(title = "第一组测试", enabled = true)
public class QQLiveCase extends DefaultTestCase {

	@Override
	public void onClick(View v) {
		((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).execute(new Runnable() {
			@Override
			public void run() {
				HttpConnector connector = new HttpConnector(WBApplication.getAppContext());
				// The URL carries a fixed room id, and a null byte array is passed as the second
				// argument.
				byte[] data = connector.request(AppConfig.getRandomHost() + "/html5/live?roomId=10003107",
						(byte[]) null);
				// A null or empty reply skips the rest silently.
				if (data != null && data.length > 0) {
					try {
						String strData = new String(data, "UTF-8");
						if (!StringUtil.isBlank(strData)) {
							// The reply must be a JSON object whose "data" object holds "hls_url"
							// and "room_name". A missing key makes getJSONObject or getString
							// throw JSONException, which is caught and logged below.
							JSONObject objStream = new JSONObject(strData).getJSONObject("data");
							String strUrl = objStream.getString("hls_url");
							String strTitle = objStream.getString("room_name");
							VideoPlayerActivity.gotoPlayVideo(context, strUrl, strTitle);
						}
					} catch (Throwable t) {
						WBLog.logException(t);
					}
				}
			}
		}, "requestQQLive");
	}

	@Override
	public String getName() {
		return "qq live case";
	}

}
