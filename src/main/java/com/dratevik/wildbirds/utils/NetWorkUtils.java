/*
 * Static helpers that report the device's connectivity, SIM state, mobile operator, proxy and
 * radio generation, and open the system wireless settings screen. Each method fetches
 * ConnectivityManager or TelephonyManager from the given context or from
 * WBApplication.getAppContext() on every call; no state is kept between calls. getOperatorName
 * builds on getOperatorType, which first checks getSimStatus. isNetworkConnected and
 * isNetworkAvailable reduce to getActiveNetworkDescription. getApnName turns the integer code from
 * NetWorkStatusUtils.getNetType into an APN-style label.
 */
package com.dratevik.wildbirds.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dratevik.wildbirds.WBApplication;

/**
 * network utils
 */
public class NetWorkUtils {

    /**
     * Operator codes are positive so that getOperatorType can return them in the same int as the
     * negative SIM_ABSENT and SIM_UNKNOWN without overlap.
     */
    public static final int OPERATOR_CMCC = 1;
    public static final int OPERATOR_UNICOM = 2;
    public static final int OPERATOR_TELECOM = 3;

    /**
     * SIM states: getSimStatus yields only these three values, and getOperatorType reuses the two
     * negative ones as failure results.
     */
    public static final int SIM_READY = 0;
    public static final int SIM_ABSENT = -1;
    public static final int SIM_UNKNOWN = -2;

    // network type
    public static final String NETWORK_WIFI = "wifi";
    /**
     * Strings returned by getNetworkTypeName; Wi-Fi is checked before any cellular type.
     */
    public static final String NETWORK_2G = "2g";
    public static final String NETWORK_3G = "3g";
    public static final String NETWORK_4G = "4g";
    public static final String NETWORK_UNKNOWN = "unknown";

    /**
     * Tag for the debug line written by getOperatorType.
     */
    private static final String LOG_TAG = "NetWorkUtils";

    /**
     * is network connected
     *
     * @param aContext          context
     * @return                  true if some network is connected or connecting
     */
    public static boolean isNetworkConnected(final Context aContext) {

        // True as soon as any network reported by getAllNetworkInfo is connected or connecting,
        // not only the active one, because getActiveNetworkDescription returns non-null in exactly
        // that case.
        return getActiveNetworkDescription(aContext) == null ? false : true;
    }

    /**
     * is active network available
     *
     * @param aContext          context
     * @return                  true if the active network is available
     */
    public static boolean isActiveNetworkAvailable(final Context aContext) {

        // Stays false when the manager is missing, when there is no active network, or when any
        // exception is thrown while querying it.
        boolean result = false;

        try {
            ConnectivityManager connectMgr = (ConnectivityManager) aContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectMgr == null) {
                result = false;
            } else if (connectMgr.getActiveNetworkInfo() == null) {
                result = false;
            } else {
                result = connectMgr.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * get current active network desc
     *
     * @param aContext              context
     * @return                      description of the first connected or connecting network, or null
     */
    public static String getActiveNetworkDescription(
            final Context aContext) {

        // A missing ConnectivityManager is treated the same as no connected network.
        ConnectivityManager connectMgr = (ConnectivityManager) (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectMgr == null) {
            return null;
        }

        // Scans every known network in array order and returns at the first one that is CONNECTED
        // or CONNECTING, so later connected networks are never described.
        NetworkInfo[] netWorkInfos = connectMgr.getAllNetworkInfo();

        if (netWorkInfos != null) {
            for (int i = 0; i < netWorkInfos.length; i++) {
                if (netWorkInfos[i] != null) {
                    NetworkInfo.State state = netWorkInfos[i].getState();
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        // The result is the type name, a space, then the subtype name joined to
                        // the extra info with no separator. For example, type MOBILE, subtype LTE
                        // and extra info internet give "MOBILE LTEinternet". A null extra info is
                        // appended by StringBuilder as the text "null".
                        String extraInfo = netWorkInfos[i].getExtraInfo();
                        StringBuilder result = new StringBuilder();
                        result.append(netWorkInfos[i].getTypeName()).append(" ");
                        result.append(netWorkInfos[i].getSubtypeName()).append(
                                extraInfo);
                        return result.toString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * get sim status
     *
     * @param aContext              context
     * @return                      SIM_READY, SIM_ABSENT or SIM_UNKNOWN
     */
    public static int getSimStatus(final Context aContext) {
        // Only READY and ABSENT get their own result; every other TelephonyManager state, such as
        // locked or not yet known, falls to SIM_UNKNOWN.
        int result = SIM_UNKNOWN;
        TelephonyManager telephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        // 检测sim卡状态
        int simState = telephonyManager.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                result = SIM_READY;

                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                result = SIM_ABSENT;

                break;
            default:
                result = SIM_UNKNOWN;

                break;
        }

        return result;
    }

    /**
     * get operator type
     *
     * @return                      OPERATOR_* constant, SIM_ABSENT or SIM_UNKNOWN
     */
    public static int getOperatorType(final Context context) {
        // Without a ready SIM the result is SIM_ABSENT, even when getSimStatus reported
        // SIM_UNKNOWN rather than an absent card.
        int opcod = SIM_UNKNOWN;

        if (getSimStatus(context) == SIM_READY) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperatorName();

            // A blank operator name ends the lookup as SIM_UNKNOWN before the numeric operator
            // code is read.
            if (StringUtil.isBlank(operator)) {
                opcod = SIM_UNKNOWN;
            } else {
                // Spaces are removed so that a display name written with spaces between its words
                // can match the space-free names listed below.
                operator = operator.replaceAll(" ", "");
                String type = "";

                // 获得网络运营商代码
                type = telephonyManager.getNetworkOperator();

                WBLog.debug(LOG_TAG, "operator = " + operator + "  type = " + type);

                if (type != null) {
                    // A non-null numeric operator code replaces the display name. This means the
                    // name comparisons below only succeed when getNetworkOperator returns null.
                    // Otherwise the numeric codes are what get matched.
                    operator = type;
                }

                if (operator == null || operator.length() == 0) {
                    opcod = SIM_UNKNOWN;
                } else {
                    // compareToIgnoreCase(...) == 0 is a whole-string, case-insensitive equality
                    // test, not a prefix match. So a code that is longer than a listed entry does
                    // not match it and goes on to the IMSI fallback.
                    if (operator.compareToIgnoreCase("中国移动") == 0
                        || operator.compareToIgnoreCase("CMCC") == 0
                        || operator.compareToIgnoreCase("ChinaMobile") == 0
                        || operator.compareToIgnoreCase("46000") == 0) {
                        opcod = OPERATOR_CMCC;
                    } else if (operator.compareToIgnoreCase("中国电信") == 0
                        || operator.compareToIgnoreCase("ChinaTelecom") == 0
                        || operator.compareToIgnoreCase("46003") == 0
                        || operator.compareToIgnoreCase("ChinaTelcom") == 0
                        || operator.compareToIgnoreCase("460003") == 0) {
                        opcod = OPERATOR_TELECOM;
                    } else if (operator.compareToIgnoreCase("中国联通") == 0
                        || operator.compareToIgnoreCase("ChinaUnicom") == 0
                        || operator.compareToIgnoreCase("46001") == 0
                        || operator.compareToIgnoreCase("CU-GSM") == 0
                        || operator.compareToIgnoreCase("CHN-CUGSM") == 0
                        || operator.compareToIgnoreCase("CHNUnicom") == 0) {
                        opcod = OPERATOR_UNICOM;
                    } else {
                        // Fallback when neither the name nor the code matched: the IMSI is checked
                        // by prefix, and a blank IMSI returns SIM_UNKNOWN at once. Some prefixes
                        // here, such as 46002 and 46007, appear only in this branch, so such a SIM
                        // is classified through its IMSI.
                        String nIMSI = DeviceUtils.getImsi(context);
                        if (StringUtil.isBlank(nIMSI)) {
                            return SIM_UNKNOWN;
                        } else if (nIMSI.startsWith("46000") || nIMSI.startsWith("46002")) {
                            opcod = OPERATOR_CMCC;
                        } else if (nIMSI.startsWith("46001")) {
                            opcod = OPERATOR_UNICOM;
                        } else if (nIMSI.startsWith("46003")) {
                            opcod = OPERATOR_TELECOM;
                        } else if (nIMSI.startsWith("46007")) {
                            opcod = OPERATOR_CMCC;
                        } else {
                            opcod = SIM_UNKNOWN;
                        }
                    }
                }
            }
        } else {
            opcod = SIM_ABSENT;
        }

        return opcod;
    }


    /**
     * get proxy host and port
     *
     * @return                  "host:port", the host alone, or null if no proxy is set
     */
    public static String getProxyHostPort() {
        // Builds the result from the platform default proxy. For example, host "proxyhost" with
        // port 8080 gives "proxyhost:8080", and a port of zero or less returns the host alone.
        String port = null;
        String host = Proxy.getDefaultHost();
        int portNumber = Proxy.getDefaultPort();

        if (TextUtils.isEmpty(host)) {
            port = null;
        } else {
            if (portNumber > 0) {
                port = host + ":" + portNumber;
            } else {
                port = host;
            }
        }

        return port;
    }

    /**
     * Returns the default proxy host only when there is an active network that is not Wi-Fi. With
     * Wi-Fi or with no active network, it returns null.
     */
    public static String getMobileProxyHost(final Context context) {
        String host = null;

        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            // device uses a mobile data connection
            host = Proxy.getDefaultHost();
            Proxy.getDefaultPort();
        }

        return host;

    }

    /**
     * Looks only at the type of the active network, so true means the active network is Wi-Fi.
     */
    public static boolean isWifiConnected(final Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * Uses the application context, so it can be called without a Context. SIM_ABSENT, SIM_UNKNOWN
     * and any unmatched operator keep the fallback label set in the first line.
     */
    public static String getOperatorName() {
        String name = "未知";
        int operatorType = NetWorkUtils.getOperatorType(WBApplication.getAppContext());

        switch (operatorType) {
            case NetWorkUtils.OPERATOR_CMCC:
                name = "中国移动";
                break;

            case NetWorkUtils.OPERATOR_TELECOM:
                name = "中国电信";
                break;

            case NetWorkUtils.OPERATOR_UNICOM:
                name = "中国联通";
                break;

            default:
                break;

        }

        return name;
    }

    public static String getNetworkTypeName() {

        /*
         * Network type:
         * <p>
         * NETWORK_TYPE_1xRTT, NETWORK_TYPE_CDMA, NETWORK_TYPE_EDGE,
         * NETWORK_TYPE_EHRPD, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A,
         * NETWORK_TYPE_EVDO_B, NETWORK_TYPE_GPRS, NETWORK_TYPE_HSDPA,
         * NETWORK_TYPE_HSPA, NETWORK_TYPE_HSPAP, NETWORK_TYPE_HSUPA,
         * NETWORK_TYPE_IDEN, NETWORK_TYPE_IWLAN, NETWORK_TYPE_LTE,
         * NETWORK_TYPE_UMTS, NETWORK_TYPE_UNKNOWN
         * </p>
         */

        Context context = WBApplication.getAppContext();

        // Wi-Fi takes precedence, so a device with both Wi-Fi and cellular reports "wifi" whatever
        // its radio type is.
        if (isWifiConnected(context)) {
            return NETWORK_WIFI;
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            // Each reported type is grouped into a generation bucket. IWLAN is counted as 3G.
            // NETWORK_TYPE_UNKNOWN and any type not listed here, including those added in later
            // platform releases, give NETWORK_UNKNOWN.
            int t = telephonyManager.getNetworkType();

            switch (t) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;

                default:
                    return NETWORK_UNKNOWN;
            }
        }

        // Reached only when the telephony service is unavailable.
        return NETWORK_UNKNOWN;
    }

    public static String getApnName(final Context context) {
        String result;

        // The integer codes come from NetWorkStatusUtils.getNetType and are matched as they stand.
        // Codes differing only by a _2g suffix in the log text map to the same label, for example
        // 7 and 5 both give "ctwap". Code 17 and any value outside 4 to 17 give "unknown".
        int netType = NetWorkStatusUtils.getNetType(context);

        switch (netType) {
            case 4:
                result = "wifi";
                break;

            case 5:
                WBLog.info("NetType", "================ctwap");
                result = "ctwap";
                break;

            case 6:
                WBLog.info("NetType", "================ctnet");
                result = "ctnet";
                break;

            case 7:
                WBLog.info("NetType", "================ctwap_2g");
                result = "ctwap";
                break;

            case 8:
                WBLog.info("NetType", "================ctnet_2g");
                result = "ctnet";
                break;

            case 9:
                WBLog.info("NetType", "================cmwap");
                result = "cmwap";
                break;

            case 10:
                WBLog.info("NetType", "================cmnet");
                result = "cmnet";
                break;

            case 11:
                WBLog.info("NetType", "================cmwap_2g");
                result = "cmwap";
                break;

            case 12:
                WBLog.info("NetType", "================cmnet_2g");
                result = "cmnet";
                break;

            case 13:
                WBLog.info("NetType", "================cuwap");
                result = "uniwap";
                break;

            case 14:
                WBLog.info("NetType", "================cunet");
                result = "uninet";
                break;

            case 15:
                WBLog.info("NetType", "================cuwap_2g");
                result = "uniwap";
                break;

            case 16:
                WBLog.info("NetType", "================cunet_2g");
                result = "uninet";
                break;

            case 17:
                WBLog.info("NetType", "================other");
                result = "unknown";
                break;

            default:
                result = "unknown";
        }

        return result;
    }

    /** Same as {@link #isNetworkConnected}. */
    public static boolean isNetworkAvailable(final Context aContext) { return isNetworkConnected(aContext); }

    /** Same as {@link #openWirelessSettings}. */
    public static void openNetworkSettings() { openWirelessSettings(); }

    /**
     * 打开无线设置页面
     */
    public static void openWirelessSettings() {

        try {
            Intent i;
            // Newer platform levels use the public wireless-settings action. Older ones address
            // the settings component by its class name, with a VIEW action.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                i = new Intent();
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.WirelessSettings");
                i.setComponent(comp);
                i.setAction("android.intent.action.VIEW");
            }
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WBApplication.getAppContext().startActivity(i);
        } catch (Throwable t) {
            // Any failure to resolve or launch the screen is logged and swallowed, so callers
            // never see an exception from this method.
            WBLog.logException(t);
        }
    }
}
