/*
 * Implements ILogger on top of android.util.Log; each output method does nothing unless a boolean
 * resource, read once when the class loads, turns debugging on. getStackTraceString does not check
 * that flag: it renders a throwable's stack trace as text, except when an UnknownHostException
 * appears in the cause chain.
 */
package com.dratevik.wildbirds.utils;

import android.util.Log;

import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Global logger implement
 */
public class Logger implements ILogger
{
    /**
     * Whether enable the debug function
     */
    public static final boolean debugEnabled = AppConfig
            .getBooleanResource(R.bool.l);

    @Override
    public boolean isEnabled()
    {
        // Reports the same flag that gates the other methods, so callers can skip building
        // messages when logging is off.
        return debugEnabled;
    }

    @Override
    public void verbose(String tag, String string)
    {
        if (debugEnabled)
        {
            Log.v(tag, string);
        }
    }

    @Override
    public void debug(String tag, String string)
    {
        if (debugEnabled)
        {
            Log.d(tag, string);
        }
    }

    @Override
    public void info(String tag, String string)
    {
        if (debugEnabled)
        {
            Log.i(tag, string);
        }
    }

    @Override
    public void verboseWithThrowable(String tag, String string, Throwable thr)
    {
        if (debugEnabled)
        {
            Log.v(tag, string, thr);
        }
    }

    @Override
    public void warn(String tag, String string)
    {
        if (debugEnabled)
        {
            Log.w(tag, string);
        }
    }

    @Override
    public void debugWithThrowable(String tag, String string, Throwable thr)
    {
        if (debugEnabled)
        {
            Log.d(tag, string, thr);
        }
    }

    @Override
    public void error(String tag, String string)
    {
        if (debugEnabled)
        {
            Log.e(tag, string);
        }
    }

    @Override
    public void logThrowable(Throwable e)
    {
        if (debugEnabled)
        {
            // Prints to standard error through printStackTrace, not through Log, so no tag is
            // attached.
            e.printStackTrace();
        }
    }

    @Override
    public String getStackTraceString(Throwable tr)
    {
        // A null throwable gives an empty string instead of an exception.
        if (null == tr)
        {
            return "";
        }

        // No stack trace when any cause is an UnknownHostException
        Throwable t = tr;
        while (t != null)
        {
            if (t instanceof UnknownHostException)
            {
                return "";
            }
            // Walks the cause chain from tr itself down to the root cause.
            t = t.getCause();
        }

        // The trace is printed into a StringWriter and flushed, so the returned string holds the
        // full text, including its cause sections.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
