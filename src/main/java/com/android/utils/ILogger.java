/*
 * Declares a tagged logging contract: an enabled check, one tag-and-message method per level, and
 * helpers that print a Throwable or render its stack trace as a string.
 */
package com.android.utils;

public interface ILogger {
	
	abstract boolean isEnabled();
	
	abstract void verbose(String tag, String msg);
	
	abstract void debug(String tag, String msg);
	
	abstract void warn(String tag, String msg);
	
	abstract void error(String tag, String msg);
	
	abstract void info(String tag, String msg);

	abstract void logStackTrace(Throwable e);
	
	abstract String getStackTraceString(Throwable e);
	
	// Log levels, with the values used by android.util.Log
	int VERBOSE = 2;
	int DEBUG = 3 ;
	int INFO = 4 ;
	int WARN = 5 ;
	int ERROR = 6 ;
	/**
	 * ASSERT has no matching logging method in this interface.
	 */
	int ASSERT =  7;

}
