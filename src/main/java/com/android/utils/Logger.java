/*
 * Implements ILogger on android.util.Log, with every level method and logStackTrace gated by one
 * static flag read from app config; getStackTraceString ignores that flag.
 */
package com.android.utils;

import android.util.Log;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger implements ILogger{
	
	/**
	 * Read once when the class initializes, so the flag stays fixed for the life of the loaded
	 * class.
	 */
	public static final boolean enabled = AppConfig.getBoolean(R.bool.log_enabled);
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void verbose(String tag, String msg) {
		if (enabled)
			Log.v(tag, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		if(enabled) 
			Log.d(tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		if(enabled)
			Log.w(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		if(enabled)
			Log.e(tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		if(enabled)
			Log.i(tag, msg);
	}

	@Override
	public void logStackTrace(Throwable e) {
		if(enabled) {
			// Prints to standard error, not through Log.
			e.printStackTrace();
		}
	}

	@Override
	public String getStackTraceString(Throwable e) {
		if (e != null) {
			// Host lookup failures are not worth a stack trace
			Throwable t = e;
			// Walks the whole cause chain, so an UnknownHostException wrapped at any depth yields
			// an empty string, as does a null argument.
			while (t != null) {
				if (t instanceof UnknownHostException) {
					return "";
				}
				t = t.getCause();
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}
		return "";
	}
	
}
