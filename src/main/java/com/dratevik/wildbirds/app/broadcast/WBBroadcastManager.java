/*
 * Static helpers that route every broadcast send, register and unregister through the
 * LocalBroadcastManager tied to the application context, so intents stay inside this process. The
 * three short methods at the end forward to the Local-named ones and add no behaviour of their
 * own.
 */
package com.dratevik.wildbirds.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dratevik.wildbirds.WBApplication;

/**
 * WBBroadcastManager 广播封装类
 *
 */
public class WBBroadcastManager {
    
    /**
     * 发送广播
     * <p> LocalBroadcastManager 防止消息泄露，即只对应用内广播进行接收，不对外发布其他应用
     *
     * @return 成功：true 失败：false
     */
    public static boolean sendLocalBroadcast(Intent intent) {
        // The boolean comes from LocalBroadcastManager: true when at least one registered
        // receiver's filter matched the intent, false otherwise; delivery itself happens later on
        // the main thread.
        return LocalBroadcastManager.getInstance(WBApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadcastSync(Intent intent) {
        // Unlike sendLocalBroadcast, this runs the matching receivers on the calling thread before
        // returning, and there is no result to report.
        LocalBroadcastManager.getInstance(WBApplication.getAppContext()).sendBroadcastSync(intent);
    }
    
    /**
     * 注册receiver
     * @param filter 意图过滤器
     * @see {android.content.IntentFilter}，getAction()返回固定的action
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Removing the receiver first means registering the same receiver twice leaves one
        // registration, not two, so it gets each broadcast once. Any Throwable from this step is
        // ignored so a first-time registration still goes ahead.
        try {
            LocalBroadcastManager.getInstance(WBApplication.getAppContext()).unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    	LocalBroadcastManager.getInstance(WBApplication.getAppContext()).registerReceiver(receiver, filter);
    }

    
    /**
     * 移除注册的广播接收者
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        // No exception is caught here, unlike the defensive unregister inside
        // registerLocalReceiver.
        LocalBroadcastManager.getInstance(WBApplication.getAppContext()).unregisterReceiver(receiver);
    }

    /** Same as {@link #sendLocalBroadcast}. */
    public static boolean sendBroadcast(Intent intent) { return sendLocalBroadcast(intent); }

    /** Same as {@link #registerLocalReceiver}. */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) { registerLocalReceiver(receiver, filter); }

    /** Same as {@link #unregisterLocalReceiver}. */
    public static void unregisterReceiver(BroadcastReceiver receiver) { unregisterLocalReceiver(receiver); }
}
