package com.dratevik.wildbirds.utils;

/**
 * Current time as text; same format as {@link TimeUtils} (yyyy-MM-dd HH:mm:ss).
 */
public class DateUtil {

    private DateUtil() {
    }

    public static String getCurrentTimeString() {
        return TimeUtils.formatNow();
    }

    public static String getCurrentTime() {
        return TimeUtils.formatNow();
    }
}
