package com.dratevik.wildbirds.modules.timer;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.WbNotification;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgCountDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.push.PushManager;
import com.dratevik.wildbirds.modules.video.live.api.GetSubscribeLiveListHelper;
import com.dratevik.wildbirds.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 新开启的一个service，目前放置了一个一段时间就执行一次的轮询。
 */
public class TimerService extends IntentService {

	public TimerService() {
		this("TimerService");
	}

	public TimerService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The wake lock is released once onHandleIntent returns. Requests dispatched
		// asynchronously there may still be running.
		TimerUtils.releaseWakeLock();
	}

	/**
	 * This runs on the IntentService worker thread. The push and check-in steps run first, then
	 * the two login-only requests.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        requestPushInfo();
		notifyCheckin();

		requestNotifyCount();
		requestSubscribeLive();
	}

	private void requestSubscribeLive() {
		
		// 判断当前用户是否登陆，只有登陆了，才获取订阅的节目
		if (((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info")).isLoggedIn()) {
			GetSubscribeLiveListHelper apiHelper = new GetSubscribeLiveListHelper();

			apiHelper.setOnDataReceivedListener(new OnDataReceivedListener() {
				@Override
				public void onDataReceived(int id, int status, Object... params) {
					try {
						// A reminder is shown only for id 0 with a non-empty list in params[0].
						// Any other result is ignored.
						if (id == 0 && params != null && params.length > 0) {
							List subscribedList = (List) params[0];
							if (subscribedList != null && !subscribedList.isEmpty()) {
								// 当前用户订阅列表不为空
								final SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
								// 获取上次的直播提醒的通知id
								int lastNotificationId = sp.getInt("last_subscribe_live_notification_id", -1);
								// When no id is stored, the default -1 is passed to
								// cancelNotification.
								String tickerText = "直播提醒";
								String contentTitle = "直播提醒";
								String contentText = "您订阅的直播节目马上开播了！";
								Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setData(Uri.parse(com.dratevik.wildbirds.core.resourcelocator.RlConstants.PAGE_URL_PREFIX + com.dratevik.wildbirds.core.resourcelocator.RlConstants.PATH_LIVE));
								// The live page is opened in a fresh task, and any existing task
								// of the app is cleared.
								intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								WbNotification wbNotification = new WbNotification();
								// 不影响其他通知，cancel掉上次的通知
								wbNotification.cancelNotification(lastNotificationId);
								// The last reminder is cancelled before the new one is shown, and
								// the new id is stored, so at most one live reminder stays.
								int notificationId = wbNotification.showNotification(tickerText, contentTitle, contentText, intent2);
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("last_subscribe_live_notification_id", notificationId);
								SharedPreferencesBridge.apply(editor);
								
							}
						}
					}catch (Throwable e){
						
					}

				}
			});

			new ApiHandler().sendAsync("GetSubscribeLiveListHelper", apiHelper);

		}
	}

	private void requestPushInfo() {
		PushManager pushManager = new PushManager();

		// 获取推送的提示信息
		pushManager.requestPushInfo();
	}

	private void notifyCheckin(){
		final SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);

		// 如果签到的开关没有被选择
		boolean isEnable = sp.getBoolean("key_everyday_notify_checkin", true);
		// A missing key counts as enabled.
		if (!isEnable){
			return;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

			// The key is the eight-digit local date (yyyyMMdd), so the check-in reminder fires at
			// most once per calendar day.
			String todayKey = sdf.format(System.currentTimeMillis());

			// 如果比较过。直接跳过
			if (todayKey.equals(sp.getString("key_last_checkin_notify_time", null))) {
				return;
			}

			// 如果上次签到是今天，也不需要提醒
			if (!StringUtil.isBlank(sp.getString("key_last_checkin_time", null))){
				if (todayKey.equals(sdf.format(Long.parseLong(sp.getString("key_last_checkin_time", null))))){
					return;
				}
			}

			SharedPreferences.Editor editor = sp.edit();
			// The day is marked before the notification is shown, so a failure while showing is
			// not retried that day.
			editor.putString("key_last_checkin_notify_time", todayKey);
			SharedPreferencesBridge.apply(editor);

			String tickerText = "签到提醒";
			String contentTitle = "签到提醒";
			String contentText = "您今天还没有签到呢，可别断签了哦！";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(com.dratevik.wildbirds.core.resourcelocator.RlConstants.PAGE_URL_PREFIX + com.dratevik.wildbirds.core.resourcelocator.RlConstants.PATH_CHECKIN));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			WbNotification wbNotification = new WbNotification();
			wbNotification.showNotification(tickerText, contentTitle, contentText, intent);

		} catch (Throwable tr) {
			TimerUtils.logError("notify checkin exception", tr);
		}
	}


    private void requestNotifyCount() {
        // 没有登陆, 就不要 load 了
        if (((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info")).isLoggedIn()) {
            // Nothing runs unless the user is logged in and message notification is enabled. The
            // load runs on the shared thread service, not this worker, so it can outlast
            // onHandleIntent.
            final NofityManager manager = (NofityManager) ServiceProxyFactory.getBaseProxy().getService("notify");
            // 没有启用通知的开关页不进行加载
            if (manager.isMsgNotifyEnabled()) {
                ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread"))
                        .execute(new Runnable() {
                            @Override
                            public void run() {
								WbMsgNotifyMsgCountDO notifyMsgCountDO = manager.loadNotifyCount();
                                if (notifyMsgCountDO != null) {
                                    String notifyInfo = "";
                                    // Both counts positive gives the combined text. With nCount 3
                                    // and nPrivateLetterCount 0, only the notice count is shown.
                                    // With both at zero the text stays blank and no notification
                                    // is shown.
                                    if (notifyMsgCountDO.nCount > 0 && notifyMsgCountDO.nPrivateLetterCount > 0) {
                                        notifyInfo = "您有" + notifyMsgCountDO.nCount + "条通知, " + notifyMsgCountDO.nPrivateLetterCount + "条消息未读";
                                    } else if (notifyMsgCountDO.nCount > 0) {
                                        notifyInfo = "您有" + notifyMsgCountDO.nCount + "条未读通知";
                                    } else if (notifyMsgCountDO.nPrivateLetterCount > 0) {
                                        notifyInfo = "您有" + notifyMsgCountDO.nPrivateLetterCount + "条未读消息";
                                    }
                                    if (!StringUtil.isBlank(notifyInfo)) {
                                        String tickerText = "消息提醒";
                                        String contentTitle = "消息提醒";
                                        String contentText = notifyInfo;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(com.dratevik.wildbirds.core.resourcelocator.RlConstants.PAGE_URL_PREFIX + com.dratevik.wildbirds.core.resourcelocator.RlConstants.PATH_MY));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        WbNotification wbNotification = new WbNotification();
                                        // 不影响其他通知，cancel掉上次的通知
                                        wbNotification.cancelNotification(manager.getLastPushNotifyId());
                                        // The previous message notification is replaced, and the
                                        // new id is saved through the manager for the next cancel.
                                        int id = wbNotification.showNotification(tickerText, contentTitle, contentText, intent);
                                        manager.saveLastPushNotifyId(id);
                                    }
                                }
                            }
                        }, "requestNotifyCount");

            }
        }
    }

}
