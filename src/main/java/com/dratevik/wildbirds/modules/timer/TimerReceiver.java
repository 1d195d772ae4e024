/*
 * Receives the timer alarm broadcast that TimerUtils.scheduleNextWakeup schedules and, after
 * logging the action and current time, hands off to TimerUtils.startService with the wake lock
 * requested when the action matches.
 */
package com.dratevik.wildbirds.modules.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratevik.wildbirds.utils.DateUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 一个接收timer的receiver。
 */
public class TimerReceiver extends BroadcastReceiver {

	private static final String TAG = "WbTimer";

	public static final String TIMER_ALARM_INTENT_NAME = "com.dratevik.wildbirds.timer";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		printLog("onReceive, action: " + action + "; current time: " + DateUtil.getCurrentTimeString());
		// Broadcasts with any other action are only logged.
		if (action.equals(TIMER_ALARM_INTENT_NAME)) {
			// 真正开启服务、申请WakeLock的逻辑是在TimerUtils里面
			TimerUtils.startService(context, true);
		}

	}

	private void printLog(String msg){
		WBLog.debug(TAG, "TimerReceiver: " + msg);
	}
}
