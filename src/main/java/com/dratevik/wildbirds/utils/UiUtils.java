/*
 * Centralises UI helpers: centred toasts, dp to pixel conversion, screen and status bar sizes, and
 * soft keyboard hiding. Every showToast overload ends in the String-and-type version, which maps
 * the type to a CustomToast icon type. Pixel and size helpers without a Context read the
 * application context's display metrics. getScreenSize reads the metrics of the context it is
 * given.
 */
package com.dratevik.wildbirds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.ui.widget.CustomToast;

/**
 * Toasts, screen metrics and dp conversion.
 */
public class UiUtils {

    /**
     * Toast types used by callers: 1 marks a failure or warning, 2 a success.
     */
    public static final int TOAST_FAIL = 1;
    public static final int TOAST_SUCCESS = 2;

    private UiUtils() {
    }

    public static void showToast(Context context, String msg) {
        // Type 0 matches neither constant, so the toast shows no icon.
        showToast(context, msg, 0);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, 0);
    }

    public static void showToast(Context context, int resId, int type) {
        // Resolves the text first, then takes the same path as a string message.
        showToast(context, context.getString(resId), type);
    }

    /**
     * Shows a CustomToast in the screen center; any other type than 1 or 2 shows no icon.
     */
    public static void showToast(Context context, String msg, int type) {
        // Any type other than the two constants falls through to this default.
        int toastType = CustomToast.TYPE_NONE;
        if (type == TOAST_FAIL) {
            toastType = CustomToast.TYPE_ERROR;
        } else if (type == TOAST_SUCCESS) {
            toastType = CustomToast.TYPE_SUCCESS;
        }
        // Always a short toast shown in the centre of the screen.
        CustomToast.create(context, toastType, msg, Toast.LENGTH_SHORT).showCenterToast(0);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds halves up for positive values: 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5 px. Negative results truncate toward zero instead.
        return (int) (dp * WBApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        // Reads the application context, unlike getScreenSize, which uses the metrics of the
        // context passed in.
        return WBApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return WBApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return (width, height) in pixels
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 0 when the system declares no status bar height.
     */
    public static int getStatusBarHeight() {
        Resources res = WBApplication.getAppContext().getResources();
        // getIdentifier returns 0 when the platform declares no such dimension, which the check
        // below turns into 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftInput(Activity activity, View view) {
        // A null view is a no-op, since there is no window token to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    /**
     * Meizu ROMs add a bounce to scrolling views; turn it off there.
     */
    public static void disableOverScrollOnMeizu(View view) {
        // The manufacturer name is compared case-insensitively; other devices keep their
        // over-scroll mode.
        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
