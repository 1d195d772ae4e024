/*
 * Caches an operations splash image and video in a "splash" folder under the app's external cache
 * directory. It records their URLs, local paths and one shared display window in the "splash"
 * preferences. updateSplash either stores only the window or hands each URL to prepareSplash,
 * which downloads in the background when needed and otherwise just refreshes the window. The path
 * getters return a path only while its file exists and the current time lies inside the window.
 */
package com.dratevik.wildbirds.modules.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.api.splash.WbMsgSplashDO;
import com.dratevik.wildbirds.utils.DownloadUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.io.IOException;

public class SplashManager {

    public static final String TAG = "SplashManager";

    public static enum SplashType {
        IMG, VIDEO
    }

    /**
     * Start and end time form a single window shared by image and video, so new times for one type
     * also change whether the other is valid.
     */
    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_VIDEO_URL = "key_video_url";
    private static final String KEY_START_TIME = "key_start_time";
    private static final String KEY_END_TIME = "key_end_time";

    private static final String KEY_IMG_PATH = "key_img_path";
    private static final String KEY_VIDEO_PATH = "key_video_path";

    /**
     * Reset to false whenever a new video is downloaded, so each new video counts as unplayed.
     */
    private static final String KEY_VIDEO_PLAYED = "key_video_played";

    String imgFileName = "splash_img";
    String videoFileName = "splash_video";
    String splashDir;
    SharedPreferences prefs;

    public SplashManager() {
        splashDir = WBApplication.getAppContext().getExternalCacheDir().getPath() + "/splash";
        prefs = WBApplication.getAppContext().getSharedPreferences("splash", Context.MODE_PRIVATE);

        File dir = new File(splashDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public boolean isVideoPlayed() {
        return prefs.getBoolean(KEY_VIDEO_PLAYED, false);
    }

    public void markVideoPlayed() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_VIDEO_PLAYED, true);
        SharedPreferencesBridge.commit(editor);
    }

    public boolean isHighResolution() {
        int screenWidth = UiUtils.getScreenWidth();
        // The cutoff is a screen width of 720 px: a 1080-wide screen counts as high resolution, a
        // 480-wide one does not.
        boolean res = screenWidth >= 720;
        return res;
    }

    public String getImgPath() {
        String ret;
        ret = prefs.getString(KEY_IMG_PATH, null);
        // Blank or expired paths come back as null, so callers only need a null check.
        if (StringUtil.isBlank(ret) || !isSplashValid(ret)) {
            ret = null;
        }
        return ret;
    }

    public String getVideoPath() {
        String ret;
        ret = prefs.getString(KEY_VIDEO_PATH, null);
        if (StringUtil.isBlank(ret) || !isSplashValid(ret)) {
            ret = null;
        }
        return ret;
    }

    /**
     * Both paths are canonicalised so that ".." segments cannot move the target out of the folder.
     * Requiring the base plus a separator rejects the folder itself and sibling names such as
     * splash2. Any IOException counts as outside the folder.
     */
    private boolean isInSplashDir(String path) {
        try {
            String base = new File(splashDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isSplashValid(String path) {
        boolean ret = false;
        if (!StringUtil.isBlank(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // 检查是否在有效期内
                long startTime = prefs.getLong(KEY_START_TIME, 0L);
                long endTime = prefs.getLong(KEY_END_TIME, 0L);
                long curTime = System.currentTimeMillis();
                if (curTime >= startTime && curTime <= endTime) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void updateSplash(WbMsgSplashDO data) {
        if (data == null) {
            return;
        }
        String imgUrl = data.picUrl;
        String videoUrl = data.mediaUrl;
        long beginTime = data.beginDate;
        long endTime = data.endDate;
        // This branch runs only when both URLs are blank and the window is sane (beginTime > 0 and
        // endTime > beginTime). Blank URLs with a bad window fall into the else branch, where both
        // blank checks skip and nothing is stored.
        if (StringUtil.isBlank(imgUrl) && StringUtil.isBlank(videoUrl)
                && beginTime > 0 && endTime > beginTime) {
            // 无启动页资源，此处保存一下时间，直到有新的资源下载
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_START_TIME, beginTime);
            editor.putLong(KEY_END_TIME, endTime);
            SharedPreferencesBridge.commit(editor);
        } else {
            if (!StringUtil.isBlank(imgUrl)) {
                prepareSplash(SplashType.IMG, imgUrl, data.fileType, beginTime, endTime);
            }
            if (!StringUtil.isBlank(videoUrl)) {
                prepareSplash(SplashType.VIDEO, videoUrl, data.mediaType, beginTime, endTime);
            }
        }
    }

    public void prepareSplash(final SplashType type, final String url, final String fileExt,
                              final long beginTime, final long endTime) {
        String urlKey, savedUrl, pathKey, savedPath;
        if (type == SplashType.VIDEO) {
            urlKey = KEY_VIDEO_URL;
            pathKey = KEY_VIDEO_PATH;
        } else {
            urlKey = KEY_IMG_URL;
            pathKey = KEY_IMG_PATH;
        }
        savedUrl = prefs.getString(urlKey, null);
        savedPath = prefs.getString(pathKey, null);
        // A download is scheduled when no URL is stored, the URL differs, no path is stored or the
        // stored file is gone; otherwise only the window is refreshed.
        if (StringUtil.isBlank(savedUrl) || !savedUrl.equals(url)
                || StringUtil.isBlank(savedPath) || !(new File(savedPath).exists())) {
            // The old file is deleted before the download starts, so until the download succeeds
            // the stored path points at a missing file and the getters return null.
            if (!StringUtil.isBlank(savedPath)) {
                File file = new File(savedPath);
                file.delete();
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The file name is fixed per type, for example splash_img.jpg when fileExt is
                    // "jpg", so a later download with the same extension overwrites the earlier
                    // file.
                    String filePrefix = (type == SplashType.VIDEO) ? videoFileName : imgFileName;
                    String filePath = splashDir + "/" + filePrefix + "." + fileExt;
                    // fileExt comes from server data, and an extension containing segments such as
                    // /../.. would resolve outside the folder; such paths are dropped without
                    // downloading.
                    if (!isInSplashDir(filePath)) {
                        return;
                    }
                    boolean ret = DownloadUtils.downloadFile(url, filePath);
                    WBLog.debug(TAG, "download splash file is success: " + ret + "; url: " + url + "; path: " + filePath);
                    // Preferences are written only after a successful download, so a failed
                    // download leaves the old URL and a missing file in place, and the next
                    // updateSplash tries again.
                    if (ret) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (type == SplashType.VIDEO) {
                            editor.putBoolean(KEY_VIDEO_PLAYED, false);
                            editor.putString(KEY_VIDEO_URL, url);
                            editor.putString(KEY_VIDEO_PATH, filePath);
                        } else {
                            editor.putString(KEY_IMG_URL, url);
                            editor.putString(KEY_IMG_PATH, filePath);
                        }
                        editor.putLong(KEY_START_TIME, beginTime);
                        editor.putLong(KEY_END_TIME, endTime);
                        SharedPreferencesBridge.commit(editor);
                    }
                }
            };
            // The download runs on the "thread" proxy under the name downloadSplash, so
            // prepareSplash returns before the file exists.
            IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
            thread.execute(task, "downloadSplash");
        } else {
            // 更新时间
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_START_TIME, beginTime);
            editor.putLong(KEY_END_TIME, endTime);
            SharedPreferencesBridge.commit(editor);
        }
    }
}
