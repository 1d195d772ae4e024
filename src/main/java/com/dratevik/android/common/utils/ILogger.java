/*
 * Logging contract used across the code, with both short and stack-carrying variants. The level
 * constants 2 to 7 match the values of the priority constants in android.util.Log.
 */
package com.dratevik.android.common.utils;

public interface ILogger {

    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;

    public boolean isEnabled();
    public String getStackTraceString(Throwable tr);

    public void verbose(String tag, String msg);
    public void verboseWithThrowable(String tag, String msg, Throwable tr);
    /**
     * Takes only the throwable, with no tag or message.
     */
    public void logThrowable(Throwable tr);

    public void debug(String tag, String msg); //简要描述，不带堆栈
    public void debugWithThrowable(String tag, String msg, Throwable tr); //详细描述，带堆栈

    public void info(String tag, String msg);
    public void warn(String tag, String msg);
    public void error(String tag, String msg);



}
