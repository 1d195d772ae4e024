/*
 * Starts the login flow at LoginVideoActivity, optionally passing where it was started from.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.Context;
import android.content.Intent;

import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class LoginEntry {
    public static void startLogin(Context context){
        startLoginFrom(context, null);
    }

    public static void startLoginFrom(Context context, String from) {
        // A null context is ignored, a blank from adds no extra, and any Throwable from starting
        // the activity is logged instead of thrown.
        if (context == null) {
            return ;
        }

        try {
            Intent intent = new Intent(context, LoginVideoActivity.class);
            if(!StringUtil.isBlank(from)) {
                intent.putExtra("from", from);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }
}
