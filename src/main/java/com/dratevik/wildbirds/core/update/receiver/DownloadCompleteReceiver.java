/*
 * Reacts to download-complete broadcasts by comparing the finished download's ID with the one
 * saved in the update preferences. On a match it marks the download complete and starts
 * UpdateService with the install action and that ID. Any failure is caught and logged through
 * WBLog.
 */
package com.dratevik.wildbirds.core.update.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.core.update.UpdateActionType;
import com.dratevik.wildbirds.core.update.UpdatePreference;
import com.dratevik.wildbirds.core.update.UpdateService;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * UpdateApk Download复成广播接收器
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "DCReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early without a context, since both the preferences and the service start need
        // one.
        if(null == context) return;
        try {
            ILogger logger = (ILogger) ServiceProxyFactory.getBaseProxy().getProxy("common_logger");

            String action = intent.getAction();
            logger.debug(TAG, "com.dratevik.wildbirds.core.update->DownloadCompleteReceiver: action: " + action);
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                UpdatePreference updatePreference = UpdatePreference.getInstance(context);
                SharedPreferences sp = updatePreference.getPreferences();
                // Uses -1 as the default when no download ID has been saved, the same default used
                // for the intent extra below.
                long downloadId = sp.getLong("update_preference_download_id",-1);
                long extraId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Only the download whose ID was saved in preferences leads to install;
                // completions of any other download are ignored.
                if(extraId == downloadId) {
                    logger.debug(TAG, "com.dratevik.wildbirds.core.update->DownloadCompleteReceiver: setDownloadComplete true ");
                    // commit() writes synchronously, so the complete flag is stored before the
                    // install service is started.
                    sp.edit().putBoolean("update_preference_complete", true).commit();

                    logger.debug(TAG, "com.dratevik.wildbirds.core.update->DownloadCompleteReceiver: start service-> UpdateService.ACTION_INSTALL ");
                    Intent service = new Intent(context, UpdateService.class);
                    service.setAction(UpdateActionType.ACTION_INSTALL.toString());
                    service.putExtra("extra_update_download_id", extraId);
                    context.startService(service);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable stops any failure, including from the proxy lookup or the cast,
            // from escaping onReceive.
            WBLog.logException(t);
        }
    }
}
