/*
 * Presents the result of an update check: a toast when there is nothing to install, or an optional
 * or forced upgrade dialog that hands the package URL to the "update" service for download and
 * install. Only the forced path tracks progress. It shows a progress dialog and registers two
 * observers: a content observer on the downloads URI and a local install receiver. Both feed
 * MSG_PROGRESS messages into a main-looper handler, which advances the dialog and unregisters both
 * observers at 100%.
 */
package com.dratevik.wildbirds.modules.update;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.update.DownloadManagerPro;
import com.dratevik.wildbirds.core.update.IUpdateCallback;
import com.dratevik.wildbirds.core.update.UpdateActionType;
import com.dratevik.wildbirds.core.update.UpdateManager;
import com.dratevik.wildbirds.core.update.UpdatePreference;
import com.dratevik.wildbirds.modules.common.api.update.WbMsgUpdateDO;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class UpdateCallback implements IUpdateCallback {

    /**
     * When false, only the up-to-date toast is suppressed; upgrade dialogs are still shown.
     */
    private boolean autoNotify = true;

    public UpdateCallback (boolean autoNotify) {
        this.autoNotify = autoNotify;
        // handlerCallback is a field initializer, so it has already run and is non-null here; the
        // main looper lets progress messages update the dialog safely from the UI thread.
        handler = new SafeHandler(Looper.getMainLooper(), handlerCallback);
    }


    public UpdateCallback () {
        this(true);
    }

    private void showUpToDateToast(Context context) {
        if (autoNotify)
            UiUtils.showToast(context, "您当前安装的已是最新版本", UiUtils.TOAST_SUCCESS);
    }


    @Override
    public void onResult(Context context, Object object) {

        // Both a null result and an object of any other type count as no update available.
        if (object == null) {
            showUpToDateToast(context);
        } else if (object instanceof WbMsgUpdateDO) {
            handleUpdateInfo(context, (WbMsgUpdateDO)object);
        } else {
            showUpToDateToast(context);
        }

    }

    private void handleUpdateInfo(Context context, WbMsgUpdateDO updateInfo) {
        if (updateInfo != null) {
            // Flag 1 offers a dismissible upgrade and 2 forces it; any other value shows nothing
            // at all, not even the toast.
            if (updateInfo.upgradeFlag == 1) {
                showOptionalUpdateDialog(context, updateInfo);
            } else if (updateInfo.upgradeFlag == 2) {
                showForcedUpdateDialog(context, updateInfo);
            }
        }
    }

    private void showOptionalUpdateDialog(final Context context, final WbMsgUpdateDO updateInfo) {
        CustomDialog.showCustumDialog(context,
                "升级",
                StringUtil.isBlank(updateInfo.introduction) ? "有新版本升级哦！" : updateInfo.introduction,
                "下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        dialogInterface.dismiss();

                        // The optional path starts the download without a progress dialog or
                        // observers, so nothing here reports progress.
                        startDownload(context, updateInfo.packageUrl);
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        dialogInterface.dismiss();

                    }
                }
        );
    }

    private void showForcedUpdateDialog(final Context context, final WbMsgUpdateDO updateInfo) {
        CustomDialog.showCustumDialog(context,
                "升级",
                StringUtil.isBlank(updateInfo.introduction) ? "有新版本升级哦！" : updateInfo.introduction,
                "下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        dialogInterface.dismiss();

                        startDownload(context, updateInfo.packageUrl);

                        // The progress dialog cannot be dismissed by touch or back, and its only
                        // button quits the app, so a forced upgrade leaves just download or exit.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                        progressDialog.setTitle("下载升级");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                progressDialog.dismiss();
                                unregisterObservers();
                                WBActivityManager.exitApp();
                            }
                        });
                        progressDialog.show();

                        // Observers are registered only after the dialog is showing, because the
                        // handler ignores progress while no dialog is visible.
                        registerObservers();

                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        dialogInterface.dismiss();
                        // Declining a forced upgrade closes the app; setCancelable(false) below
                        // keeps the back key from bypassing this choice.
                        WBActivityManager.exitApp();
                    }
                }
        ).setCancelable(false);
    }

    SafeHandler handler;
    ProgressDialog progressDialog;

    private Handler.Callback handlerCallback= new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case DownloadChangeObserver.MSG_PROGRESS: {
                    // arg1: downloaded bytes, arg2: total bytes
                    int downloadedBytes = message.arg1;
                    int totalBytes = message.arg2;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Float math keeps downloadedBytes * 100 from overflowing int for large
                        // files, e.g. 512 of 1024 bytes gives 0.5 * 100 = 50; the cast truncates,
                        // so 1023 of 1024 gives 99.
                        int progress = (int)(downloadedBytes * 1.0f / totalBytes * 100);
                        progressDialog.setProgress(progress);
                        // Only an exact 100 ends tracking, which the install broadcast guarantees
                        // by sending 100 of 100.
                        if (progress == 100) {
                            progressDialog.dismiss();
                            unregisterObservers();
                        }
                    }
                    break;
                }
            }
            // Returning false lets the handler's own handleMessage run after this callback too.
            return false;
        }
    };

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            long downloadId = intent.getLongExtra("extra_update_download_id", -1);
            // A non-negative id in the install broadcast is treated as download completion:
            // posting 100 of 100 drives progress to 100, which closes the dialog and unregisters
            // both observers.
            if (downloadId >= 0) {
                handler.sendMessage(handler.obtainMessage(DownloadChangeObserver.MSG_PROGRESS, 100, 100, 0));
            }
        }
    };

    final void registerObservers() {
        // The observer is created once and reused across registrations; notifyForDescendants true
        // makes it fire for changes to any row under the downloads URI.
        if (downloadObserver == null)
            downloadObserver = new DownloadChangeObserver(handler);
        WBApplication.getAppContext().getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);

        WBBroadcastManager.registerLocalReceiver(installReceiver, new IntentFilter("action_app_update_install"));
    }

    final void unregisterObservers() {
        // Called from the progress dialog's cancel button and from the handler once progress
        // reaches 100.
        WBApplication.getAppContext().getContentResolver().unregisterContentObserver(downloadObserver);
        WBBroadcastManager.unregisterLocalReceiver(installReceiver);
    }

    private DownloadChangeObserver downloadObserver;


    class DownloadChangeObserver extends ContentObserver {

        private DownloadManagerPro downloadManager;
        public static final int MSG_PROGRESS = 1;
        public DownloadChangeObserver(SafeHandler handler) {
            // Passing the handler to super makes onChange run on the main looper.
            super(handler);
            DownloadManager dm = (DownloadManager) WBApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager = new DownloadManagerPro(dm);
        }

        @Override
        public void onChange(boolean selfChange) {

            // The id is reread from preferences on every change, so it follows whatever id is
            // currently stored under that key; -1 means none and nothing is sent.
            long id = UpdatePreference.getInstance(WBApplication.getAppContext()).getPreferences().getLong("update_preference_download_id", -1);
            if (id >= 0) {
                int[] bytesAndStatus = downloadManager.getBytesAndStatus(id);
                // Sends through the outer class's handler field; the third element goes into obj,
                // which handleMessage does not read.
                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
            }
        }
    }

    private void startDownload(Context context, String url) {
        if (!url.startsWith("http"))
            url = "http://" +url;
        String filename = UpdateManager.getDownloadFileName(url);

        // The service registered as "update" is looked up on each download and must be an
        // UpdateManager, or the cast throws.
        UpdateManager updateManager = (UpdateManager) ServiceProxyFactory.getBaseProxy().getService("update");
        updateManager.startUpdateService(context, UpdateActionType.ACTION_DOWNLOAD_INSTALL,
                url,
                filename,
                context.getString(R.string.G));
    }
}
