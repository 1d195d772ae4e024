package com.dratevik.wildbirds.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;

import java.util.List;

/**
 * App-wide helpers: process and package info, memory, browser, Drawable to Bitmap.
 */
public class Utils {

    private static String processName;

    private Utils() {
    }

    /**
     * Max heap the VM allows, in bytes.
     */
    public static int getMaxMemory() {
        return (int) Runtime.getRuntime().maxMemory();
    }

    /**
     * Name of the current process, e.g. "com.dratevik.wildbirds" or "com.dratevik.wildbirds:push";
     * "" when it cannot be found.
     */
    public static String getProcessName() {
        if (processName == null) {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) WBApplication.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
            if (processName == null) {
                return "";
            }
        }
        return processName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = WBApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            WBLog.logException(e);
            return null;
        }
    }

    /**
     * versionName of the app, "" when unknown.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * versionCode of the app, 0 when unknown.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The server environment in use (AppConfig.ENV_*).
     */
    public static int getEnvType() {
        return AppConfig.getEnv();
    }

    /**
     * Opens the URL with ACTION_VIEW (normally the browser).
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            WBLog.logException(e);
        }
    }

    public static void openUrl(Context context, String url) {
        openInBrowser(context, url);
    }

    /**
     * Draws the drawable into a new bitmap (never the drawable's own bitmap, since share code
     * recycles the result). Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable may be on screen, so its bounds are restored after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    public static Bitmap convertDrawable(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap getBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap getThumbnail(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap getThumbFromDrawable(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap drawableToThumbnail(Drawable drawable) {
        return drawableToBitmap(drawable);
    }
}
