/*
 * Hands every broadcast it receives to the update manager's silent run after logging it, without
 * checking the intent's action.
 */
package com.dratevik.wildbirds.core.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.core.update.UpdateManager;

/**
 * 网络状态监听器
 * 负责网络状态的监听
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ILogger logger = (ILogger) ServiceProxyFactory.getBaseProxy().getProxy("common_logger");
        logger.debug(TAG, "com.dratevik.wildbirds.core.update->NetworkStateReceiver: onReceive");

        // 交给更新管理器处理
        UpdateManager updateManager = (UpdateManager) ServiceProxyFactory.getBaseProxy().getProxy("update");
        // The manager is looked up under the "update" key on each broadcast, and only the context
        // is passed on.
        updateManager.runSilent(context);
    }

}
