/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (served only as an AAR with
 * native libraries that can't load here, and it would send reports away). initCrashReport records
 * that crash reporting was started, with which app id; nothing is collected or sent.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "crash report started, app id " + appId + ", debug " + isDebug);
    }
}
