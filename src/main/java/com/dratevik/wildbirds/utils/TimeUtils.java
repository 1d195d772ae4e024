/*
 * Formats epoch milliseconds or Date values as text, either with two shared SimpleDateFormat
 * instances or with a format built from a pattern on each call. The methods that take no format
 * use the yyyy-MM-dd HH:mm:ss instance, and formatNow passes the current time through the same
 * path.
 */
package com.dratevik.wildbirds.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * format time
 * 
 */
public class TimeUtils {
	/**
	 * <yyyy-MM-dd HH:mm:ss>格式化的SimpleDateFormat格式
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 使用自定义format格式化时间
	 */
	public static String formatMillis(long time, SimpleDateFormat format) {
		// Uses the time zone held by the given format. Example: 0 with dateTimeFormat in a UTC
		// zone gives 1970-01-01 00:00:00.
		return format.format(new Date(time));
	}

	/**
	 * Throws even when reached through reflection, so no instance can exist; every member is
	 * static.
	 */
	private TimeUtils() {
		throw new AssertionError();
	}

	/**
	 * 使用自定义格式格式化日期
	 */
	public static String formatDate(Date date, String pattern) {
		return createFormat(pattern).format(date);
	}

	/**
	 * 返回自定义格式
	 */
	private final static DateFormat createFormat(String pattern) {
		// Builds a new object on every call. An invalid pattern throws IllegalArgumentException
		// here.
		return new SimpleDateFormat(pattern);
	}

	/**
	 * 用<yyyy-MM-dd HH:mm:ss>格式化时间
	 */
	public static String formatTime(long time) {
		return formatMillis(time, dateTimeFormat);
	}

	/**
	 * 当前时间的毫秒数
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 使用<yyyy-MM-dd HH:mm:ss>格式化当前时间
	 */
	public static String formatNow() {
		return formatTime(currentTimeMillis());
	}

	/**
	 * 使用自定义format格式化当前时间
	 */
	public static String formatNow(SimpleDateFormat format) {
		return formatMillis(currentTimeMillis(), format);
	}

}
