/*
 * Records the state of one update download in the private "update" SharedPreferences file: a
 * download id, a completion flag, the url being downloaded and the silent-update switch. A single
 * lazily created instance holds the preferences for the whole process. resetDownloadState clears
 * the download record. isDownloaded checks the stored url and id, then looks for the file path
 * that UpdateUtils reports for that id.
 */
package com.dratevik.wildbirds.core.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *软件更新过程中，记录软件是否下载完成以及对应的url
 *
 */
public class UpdatePreference {
    /**
     * LOG名称
     */
    private static final String TAG = "UpdatePreference";
    /**
     * sharedPrefrences中下载id的键值, long型数据
     */
    public static final String KEY_DOWNLOAD_ID = "update_preference_download_id";
    /**
     * sharedPrefrences中完成的键值，boolean型数据
     */
    public static final String KEY_COMPLETE = "update_preference_complete";
    /**
     * sharedPrefrences中记录url的键值
     */
    public static final String KEY_URL = "update_preference_url";
    /**
     * sharedPrefrences中记录静默更新开关是否打开的键值
     */
    public static final String KEY_SWITCH_SILENT_ON = "update_preference_switch_silent_on";

    /**
     * 更新偏好设置的唯一实例
     */
    private static UpdatePreference instance;

    /**
     * Fetched in the constructor from the service proxy and used by isDownloaded for debug output.
     */
    ILogger logger;

    /**
     * 更新偏好设置
     */
    private SharedPreferences preferences;

    /**
     * 构造函数，获取preferences
     *
     * @param context
     */
    private UpdatePreference(Context context) {
        logger = (ILogger) ServiceProxyFactory.getBaseProxy().getProxy("common_logger");

        // The constructor is private and only getInstance calls it, always with a non-null
        // context, so preferences is always set in practice.
        if (null != context) {
            preferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static UpdatePreference getInstance(Context context) {
        // The first non-null context creates the instance. Later calls return it whatever context
        // they pass, and a null context before creation returns null.
        if (null == instance) {
            if (null == context) {
                return null;
            }
            instance = new UpdatePreference(context);
        }
        return instance;
    }

    /**
     * 获取preferences
     *
     * @return
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 重置下载前的状态
     */
    void resetDownloadState() {
        // Writing -1 and "" makes isDownloaded fail its url or id check for any url until a new
        // download is recorded.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(UpdatePreference.KEY_DOWNLOAD_ID, -1L);
        editor.putBoolean(UpdatePreference.KEY_COMPLETE, false);
        editor.putString(UpdatePreference.KEY_URL, "");
        editor.commit();
    }

    /**
     * 从preferences中判断该url是否正在下载, 或者下载已经完成
     *
     * @param url
     * @return true - 已下载，或者正在下载中， false - 没有下载过， 或者下载失败
     */
    public boolean isDownloaded(String url) {
        logger.debug(TAG, "com.dratevik.wildbirds.core.update->UpdateService: isDownloaded, url: " + url);

        if (StringUtil.isBlank(url)) {
            return false;
        }
        //如果不是该url，则没有下载过
        if (!url.equals(preferences.getString(KEY_URL, ""))) {
            return false;
        }
        // -1 is both the default and the value resetDownloadState writes, so any negative id means
        // no download is recorded.
        long id = preferences.getLong(KEY_DOWNLOAD_ID, -1);
        if (id < 0) {
            return false;
        }
        Context context = WBApplication.getAppContext();
        // Looks the id up with the application context, not the context that created this
        // instance.
        String filePath = UpdateUtils.getDownloadedFileUri(context, id);
        if (StringUtil.isBlank(filePath)) {
            return false;
        }

        try {
            // Decodes percent-escapes, for example "%20" becomes a space. If the exception is
            // thrown, the undecoded path is used instead.
            filePath = URLDecoder.decode(filePath, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse(filePath);
        String path = uri.getPath();
        File file = new File(path);
        // KEY_COMPLETE is not read here. Any existing file counts, which matches the "already
        // downloaded or downloading" meaning of true.
        if (!file.exists()) {
            return false;
        }
        return true;
    }


}
