/*
 * Loads the native "wbsecurity" library once, when the class initializes, and exposes its
 * functions. A load failure is logged and swallowed, so later native calls fail when they are
 * made.
 */
package com.dratevik.android;

import android.content.Context;

import com.dratevik.wildbirds.utils.WBLog;

public class WBSecurity {

    static {
        try {
            System.loadLibrary("wbsecurity");
        }catch (Throwable ex) {
            WBLog.logException(ex);
        }
    }
    
    public static native int init(Context ctx);
    public static native byte[] encrypt(final String src);
    public static native byte[] decrypt(final byte[] src);
    public static synchronized native String getSign(final String uriStr);
}
