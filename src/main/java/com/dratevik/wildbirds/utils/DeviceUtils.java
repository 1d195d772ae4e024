/*
 * Provides device facts from Build fields, the telephony, Wi-Fi and Bluetooth services, and StatFs
 * on the data partition. It also stores, reads and clears the server-assigned device id in private
 * preferences. Each device id method opens the preferences through the application context, so
 * callers need no Context of their own. The hardware readers catch every Throwable, log it through
 * WBLog and return "" rather than failing.
 */
package com.dratevik.wildbirds.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.CommonDefine;

/**
 * Device facts sent with API requests, and the device id the server assigned (kept in the
 * "device_info" preferences). Values that cannot be read (no permission, no hardware) come back
 * as "" or 0.
 */
public class DeviceUtils {

    /**
     * Preference key under which the server-assigned id is kept.
     */
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceUtils() {
    }

    /**
     * Fetched on every call through the application context, which lets the static id methods work
     * without a caller-supplied Context.
     */
    private static SharedPreferences getPrefs() {
        return WBApplication.getAppContext().getSharedPreferences(
                CommonDefine.SpKey.deviceInfoPrefs, Context.MODE_PRIVATE);
    }

    public static void setDeviceId(String deviceId) {
        // commit writes synchronously on the calling thread; its success result is ignored.
        getPrefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    /**
     * @return the stored device id, or null when none is stored
     */
    public static String getDeviceId() {
        // The null default lets callers tell "never stored" apart from any stored value.
        return getPrefs().getString(KEY_DEVICE_ID, null);
    }

    public static void clearDeviceId() {
        // After this, getDeviceId returns null until setDeviceId is called again.
        getPrefs().edit().remove(KEY_DEVICE_ID).commit();
    }

    public static String getAbi() {
        return Build.CPU_ABI;
    }

    public static String getImsi(Context context) {
        // Catching Throwable also covers a SecurityException when the phone-state permission is
        // not granted.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null subscriber id both end as "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable t) {
            WBLog.logException(t);
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same null and exception handling as getImsi, applied to the device identifier.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable t) {
            WBLog.logException(t);
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getMacAddress(Context context) {
        try {
            // Taken from the application context so the Wi-Fi service is not bound to a
            // short-lived Activity.
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            WBLog.logException(t);
            return "";
        }
    }

    public static String getBluetoothAddress() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no default adapter, which gives "".
            String address = adapter == null ? null : adapter.getAddress();
            return address == null ? "" : address;
        } catch (Throwable t) {
            WBLog.logException(t);
            return "";
        }
    }

    public static boolean isRooted() {
        return ShellUtils.hasRootPermission();
    }

    /**
     * Size of the internal data partition in bytes.
     */
    public static long getTotalCapacity() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Multiplies as longs because sizes pass the int range: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Free bytes on the internal data partition.
     */
    public static long getAvailableCapacity() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks available to apps, so the result can be below the filesystem's
        // total free space.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
