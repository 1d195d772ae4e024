/*
 * Stores the app's version code in a private preferences file and compares it with the running
 * version to report no stored value, an upgrade, or no upgrade. checkUpdateState only reads the
 * stored value; saveVersionCode must be called separately to record the current version, or later
 * checks keep giving the same answer.
 */
package com.dratevik.wildbirds.app;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.utils.Utils;

/**
 * 保存SP中记录的版本号，并与当前版本比较判断是否升级
 */
public class SpUpdate {

    /**
     * The states are negative so they cannot be mistaken for a real version code, and VERSION_NONE
     * also serves as the default when nothing has been saved.
     */
    public static final int VERSION_SAME = -1;
    public static final int VERSION_NONE = -2;
    public static final int VERSION_UPGRADE = -3;

    public static void saveVersionCode(int versionCode) {
        SharedPreferences settings = WBApplication.getAppContext().getSharedPreferences("sp_update_version_code",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("sp_update_version_code", versionCode);
        SharedPreferencesBridge.applyEditor(editor);
    }

    private static int getSavedVersionCode() {
        SharedPreferences settings = WBApplication.getAppContext().getSharedPreferences("sp_update_version_code",
                Activity.MODE_PRIVATE);
        return settings.getInt("sp_update_version_code", VERSION_NONE);
    }

    public static int checkUpdateState() {
        int savedVersionCode = getSavedVersionCode();
        if (savedVersionCode != VERSION_NONE) {
            // Only a strictly higher current code counts as an upgrade; for example stored 12 and
            // current 13 gives VERSION_UPGRADE, while stored 13 and current 12, as after a
            // downgrade, gives VERSION_SAME.
            if (Utils.getVersionCode() > savedVersionCode) {
                return VERSION_UPGRADE;
            } else {
                return VERSION_SAME;
            }
        }
        return VERSION_NONE;
    }
}
