package com.dratevik.wildbirds.utils;

import android.util.Log;

/**
 * Static logging facade for code that cannot reach the "common_logger" service ({@link Logger}),
 * e.g. before the service proxy exists. Shares Logger's switch, R.bool.l. Calls made while Logger
 * itself is being loaded see the switch as false and log nothing.
 */
public class WBLog {

    private static final String TAG = "WBLog";

    /**
     * Whether logcat output is enabled (R.bool.l).
     */
    public static final boolean logcatEnabled = Logger.debugEnabled;

    private WBLog() {
    }

    public static void verbose(String tag, String msg) {
        if (Logger.debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (Logger.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (Logger.debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (Logger.debugEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (Logger.debugEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (Logger.debugEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void logException(Throwable tr) {
        if (Logger.debugEnabled) {
            Log.e(TAG, String.valueOf(tr), tr);
        }
    }

    public static void logError(Throwable tr) {
        logException(tr);
    }

    public static void printStackTrace(Throwable tr) {
        logException(tr);
    }
}
