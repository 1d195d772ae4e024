/*
 * Entry point for app updates: it runs a caller-supplied delegate, starts UpdateService with a
 * download intent, and reads or writes update state through the shared UpdatePreference instance.
 * runSilent uses the pair stored by setListeners, so it does nothing until setListeners has
 * supplied a delegate; runDelegate takes its delegate and callback as arguments and ignores the
 * stored ones.
 */
package com.dratevik.wildbirds.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 *匿名更新业务类
 *
 */
public class UpdateManager {
    /**
     * LOG名称
     */
    private static final String TAG = "UpdateManager";

    /**
     * Set in the constructor from the shared service proxy; runSilent and startUpdateService log
     * through it without a null check.
     */
    ILogger logger;

    /**
     * Stored by setListeners and read only by runSilent.
     */
    private IUpdateDelegate delegate;
    private IUpdateCallback callback;


    public UpdateManager() {
        logger = (ILogger) ServiceProxyFactory.getBaseProxy().getProxy("common_logger");
    }

    /**
     * 设置处理委托类和回调类
     *
     * @param delegate
     * @param callback
     */
    public void setListeners(IUpdateDelegate delegate, IUpdateCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    /**
     * 运行委托处理接口
     *
     * @param context
     * @param delegate
     * @param callback
     */
    public void runDelegate(Context context, IUpdateDelegate delegate, IUpdateCallback callback) {
        // A null callback is still passed on; only a missing context or delegate skips the run,
        // with no error reported.
        if (null == context || null == delegate) {
            return;
        }
        delegate.startUpdate(context, callback);
    }

    /**
     * 静默更新
     *
     * @param context
     */
    public void runSilent(Context context) {
        logger.debug(TAG, "com.dratevik.wildbirds.core.update->UpdateManager: executeInSilent");

        // If setListeners was never called, or was given a null delegate, the silent run does
        // nothing.
        if (null != delegate) {
            delegate.startUpdate(context, callback);
        }
    }

    /**
     * 启动更新服务
     *
     * @param context
     * @param type         更新类型，下载安装、静默下载、安装
     * @param downloadUrl  下载url
     * @param filename     下载文件名
     * @param downloadText 下载标题
     */
    public void startUpdateService(Context context, UpdateActionType type, String downloadUrl, String filename, String downloadText) {
        // Only the url is checked for blankness; filename and downloadText may be null and are
        // then put as null extras.
        if (null == context || null == type || StringUtil.isBlank(downloadUrl)) {
            return;
        }
        Intent intent = new Intent(context, UpdateService.class);
        // The enum constant name, such as ACTION_INSTALL, becomes the intent action, so the chosen
        // mode travels as the action string.
        intent.setAction(type.toString());
        intent.putExtra("extra_update_download_url", downloadUrl);
        intent.putExtra("extra_update_download_file_name", filename);
        intent.putExtra("extra_update_download_title_name", downloadText);

        logger.debug(TAG, "com.dratevik.wildbirds.core.update->startService");
        // Together with the explicit UpdateService component, this keeps the intent inside this
        // app's package.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * 根据url判断是否已经下载
     *
     * @return true - 已下载，或者正在下载中， false - 没有下载过， 或者下载失败
     */
    public boolean isUrlDownloaded(Context context, String url) {
        if (null == context) {
            return false;
        }
        // The context is non-null here, so getInstance either returns the existing instance or
        // creates one.
        return UpdatePreference.getInstance(context).isDownloaded(url);
    }

    /**
     * 获取url的的文件名
     *
     * @param url
     * @return 获取url的的文件名
     */
    public static String getDownloadFileName(String url) {
        return UpdateUtils.getDownloadFileName(url);
    }

    /**
     * 设置静默更新（安装之前的下载）开关
     *
     * @param isSwitchOn
     */
    public void setSilentSwitch(Context context, boolean isSwitchOn) {
        // Writes to the same "update" preferences file that UpdatePreference uses; commit writes
        // synchronously before returning.
        SharedPreferences preferences = UpdatePreference.getInstance(context).getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UpdatePreference.KEY_SWITCH_SILENT_ON, isSwitchOn);
        editor.commit();
    }

}
