/*
 * Handles two intent actions on IntentService's single worker thread, one intent at a time. A
 * download request either installs a download already finished for the same url or enqueues a new
 * DownloadManager request, then stores its id and url in UpdatePreference's preferences. An
 * install request looks up the local file of a download id, opens the package installer for it and
 * sends a local broadcast carrying that id. Both paths meet in install, which the download path
 * calls directly when the stored download is complete.
 */
package com.dratevik.wildbirds.core.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * Downloads the new package through DownloadManager (ACTION_DOWNLOAD_INSTALL) and, once
 * DownloadCompleteReceiver reports it done, opens the installer (ACTION_INSTALL).
 */
public class UpdateService extends IntentService {
    private static final String TAG = "UpdateService";
    private static final String MIME_APK = "application/vnd.android.package-archive";

    public UpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent, and then there is nothing to do.
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (UpdateActionType.ACTION_DOWNLOAD_INSTALL.toString().equals(action)) {
                download(intent.getStringExtra("extra_update_download_url"),
                        intent.getStringExtra("extra_update_download_file_name"),
                        intent.getStringExtra("extra_update_download_title_name"));
            } else if (UpdateActionType.ACTION_INSTALL.toString().equals(action)) {
                install(intent.getLongExtra("extra_update_download_id", -1));
            }
        } catch (Throwable t) {
            // Any failure is logged and dropped, so one bad intent does not stop the intents
            // queued after it.
            WBLog.logException(t);
        }
    }

    /**
     * A url already downloaded is installed at once; one still downloading is left alone.
     */
    private void download(String url, String fileName, String title) {
        UpdatePreference updatePreference = UpdatePreference.getInstance(this);
        SharedPreferences preferences = updatePreference.getPreferences();
        if (updatePreference.isDownloaded(url)) {
            if (preferences.getBoolean(UpdatePreference.KEY_COMPLETE, false)) {
                // A missing stored id reads as -1, which makes install return at once.
                install(preferences.getLong(UpdatePreference.KEY_DOWNLOAD_ID, -1));
            }
            return;
        }
        updatePreference.resetDownloadState();

        if (StringUtil.isBlank(fileName)) {
            fileName = UpdateUtils.getDownloadFileName(url);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType(MIME_APK);
        // The file goes into the public Downloads directory under fileName.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);
        WBLog.debug(TAG, "download start, id: " + id + ", url: " + url);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(UpdatePreference.KEY_DOWNLOAD_ID, id);
        editor.putString(UpdatePreference.KEY_URL, url);
        // commit() writes synchronously, so the new id and url are stored before this intent
        // finishes and the next intent is handled.
        editor.commit();
    }

    private void install(long downloadId) {
        // -1 is the default both callers use when no id was passed or stored.
        if (downloadId < 0) {
            return;
        }
        String fileUri = UpdateUtils.getDownloadedFileUri(this, downloadId);
        if (StringUtil.isBlank(fileUri)) {
            // DownloadManager gives no local uri for an unknown id, and then nothing is opened.
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.parse(fileUri), MIME_APK);
        // NEW_TASK is required because the activity is started from a Service context rather than
        // from an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);

        // UpdateCallback closes its progress dialog on this.
        Intent installed = new Intent("action_app_update_install");
        installed.putExtra("extra_update_download_id", downloadId);
        WBBroadcastManager.sendLocalBroadcast(installed);
    }
}
