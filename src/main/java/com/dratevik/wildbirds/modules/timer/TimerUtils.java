/*
 * Runs an hourly wake-up chain for TimerService: scheduleNextWakeup sets an alarm that broadcasts
 * TimerReceiver.TIMER_ALARM_INTENT_NAME, TimerReceiver calls startService, and
 * startServiceWithExtras schedules the next alarm again. Inside the 07:30–21:30 window it may take
 * a 30-second partial wake lock, then starts TimerService; outside the window it only re-arms. The
 * wake lock is created lazily and shared by getWakeLock and releaseWakeLock.
 */
package com.dratevik.wildbirds.modules.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.DateUtil;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Calendar;

/**
 * 计时器的帮助类，与TimerReceiver绑定使用
 */
public class TimerUtils {

    public static final String TAG = "WbTimer";

    /**
     * Timeout given to acquire, so the lock is dropped after 30 seconds even if releaseWakeLock is
     * never called.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 30 * 1000;

    /**
     * 启动服务的逻辑，并且注册下次唤醒的监听，保持WIFI在休眠状态依然保持启动的状态。<br>
     */
    public static void startService(Context context, boolean isWakeLock) {
        startServiceWithExtras(context, isWakeLock, null);
    }

    /**
     * 启动服务的逻辑，并且注册下次唤醒的监听，保持WIFI在休眠状态依然保持启动的状态。<br>
     * 
     * @param isWakeLock
     *            是否加锁
     * @param bundle
     *            传入参数
     */
    public static void startServiceWithExtras(Context context, boolean isWakeLock, Bundle bundle) {
        logInfo("startService, isWakeLock: " + isWakeLock);
        // change wifi sleep policy so wifi can be kept open on sleep.
        keepWifiAwake(context);

        // register next alarm
        scheduleNextWakeup(context);
        // Rescheduling above happens before the window check and outside this try, so the chain
        // re-arms even when nothing starts now; only the wake lock and service start are guarded
        // here.
        try {
            if (isActiveNow()) {
                // 只在7:30到21:30之间才开启
                if (isWakeLock) {
                    // The lock is taken only with a network connection and when not already held,
                    // so a lock still within its timeout is not acquired again.
                    PowerManager.WakeLock wakeLock = getWakeLock();
                    // 判断wakeLock是否被加锁
                    if (NetWorkUtils.isNetworkConnected(context.getApplicationContext()) && wakeLock != null && !wakeLock.isHeld()) {
                        // 获取WakeLock锁，保持休眠时CPU依然在运行
                        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
                    }
                }

                // 启动服务
                Intent ii = new Intent(context, TimerService.class);
                if (bundle != null) {
                    ii.putExtras(bundle);
                }
                context.startService(ii);
            }
        } catch (Throwable e) {
            logError("start TimerService failed. ", e);
        }
    }

    /**
     * start the service the morning 7:30 every day
     */
    public static long getActiveStartSeconds() {
        // Equals 27000, the second of day for 07:30; the end bound is 77400 for 21:30, and
        // isInActivePeriod includes both.
        return 7 * 60 * 60 + 30 * 60;
    }

    /**
     * end the service past 21:30 every day
     */
    public static long getActiveEndSeconds() {
        return 21 * 60 * 60 + 30 * 60;
    }

    public static long getCheckIntervalMillis() {
        // 1hour
        return 60 * 60 * 1000;
    }

    public static long getNextWakeupTime() {
        long expectedWakeupTime = System.currentTimeMillis() + getCheckIntervalMillis();
        // 如果下次的时间不在A~B之间，则重置为下一个8点
        if (!isInActivePeriod(expectedWakeupTime)) {
            // Example: at 02:15 the expected 03:15 lies outside the window and hour 2 is below 8,
            // so the result is 6 * 60 - 15 = 345 minutes ahead, 08:00 today. Between 21:30 and
            // midnight the target is 08:00 the next day. The reset aims at 08:00, not at the 07:30
            // window start.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            // This is the time left until the next 08:00, counted from the current hour and
            // minute. At 21:00 it is (24 - 21 + 8) * 60 = 660 minutes, which is 11 hours. Seconds
            // are not subtracted, so the alarm lands at 08:00 plus the current second.
            int targetHour = hour < 8 ? 8 : 24 + 8;
            return ((targetHour - hour) * 60 - min) * 60 * 1000 + System.currentTimeMillis();
        }
        return expectedWakeupTime;
    }

    /**
     * is active now
     */
    public static boolean isActiveNow() {
        return isInActivePeriod(System.currentTimeMillis());
    }

    /**
     * is active period
     */
    public static boolean isInActivePeriod(long t) {
        // The second of day comes from a default Calendar, so the window follows the device's
        // local time zone.
        long s = toSecondOfDay(t);
        boolean r = s >= getActiveStartSeconds() && s <= getActiveEndSeconds();
        logInfo("isInActivePeriod: " + r);
        return r;
    }

    /**
     * transfer millis to the seconds of the day
     */
    public static int toSecondOfDay(long t) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return (hour * 60 + minute) * 60 + second;
    }

    private static volatile PowerManager.WakeLock wakeLock = null;

    /**
     * We use the WakeLock to keep the CPU running even when the device gets into
     * power-saving mode. The WakeLock is released after some timeout.
     */
    public synchronized static PowerManager.WakeLock getWakeLock() {
        // Created once under the class lock, from the application context, so callers with any
        // Context share the same lock.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) WBApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WbTimer");
            // Without reference counting, one release frees the lock however many times acquire
            // ran.
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static void releaseWakeLock() {
        try {
            PowerManager.WakeLock wakeLock = getWakeLock();
            // A call while the lock is not held does nothing; errors are logged, not thrown.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable e) {
            logError("release wake lock failed. ", e);
        }
    }

    public static void keepWifiAwake(Context context) {
        try {
            // The sleep policy is only touched below API 17, and only written when it is not
            // already NEVER.
            if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // change wifi sleep policy so wifi can be kept open on sleep.
                int wifiSleepPolicy = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY);
                if (wifiSleepPolicy != android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER) {
                    Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            try {
                // When the setting does not exist yet, NEVER is written directly; a failure here
                // or any other exception is ignored.
                Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
            } catch (Exception ex) {
            }
        } catch (Exception e) {
        }
    }

    public static void scheduleNextWakeup(Context context) {
        // A null context schedules nothing, which ends the wake-up chain.
        if (context != null) {
            logInfo("registerNextTimerWakeup, current time: " + DateUtil.getCurrentTimeString());
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The same action and request code give an equal PendingIntent each time, so
            // AlarmManager replaces the earlier alarm instead of adding one.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(TimerReceiver.TIMER_ALARM_INTENT_NAME), 0);
            // From KitKat, set may be deferred by the system, so setExact keeps the timing;
            // RTC_WAKEUP wakes the device at the wall-clock time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, TimerUtils.getNextWakeupTime(), pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, TimerUtils.getNextWakeupTime(), pi);
            }
        }
    }

    public static void logInfo(String msg){
        WBLog.debug(TAG, "TimerService: " + msg);
    }

    public static void logError(String msg, Throwable tr){
        WBLog.warn(TAG, "TimerService: " + msg, tr);
    }

}
