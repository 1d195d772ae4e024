/*
 * Keeps a service running whose only work is to pass each start command to
 * TimerUtils.startService.
 */
package com.dratevik.wildbirds.app.deamon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dratevik.wildbirds.modules.timer.TimerUtils;

/**
 * 守护服务：启动后开始计时器（TimerUtils 注册下次唤醒，活跃时段内立即跑一次 TimerService）。
 */
public class DeamonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimerUtils.startService(this, false);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so starts the timer again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
