package com.dratevik.wildbirds.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection type codes on top of {@link NetWorkUtils}.
 */
public class NetWorkStatusUtils {

    /**
     * getNetworkType codes: 1 2G, 2 3G, 3 4G or other mobile, 4 wifi, 5 no network.
     */
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_WIFI = 4;
    public static final int TYPE_NONE = 5;

    /**
     * status: type name (NetWorkUtils.NETWORK_*); type: a getNetworkType code.
     */
    public static class NetworkStatus {
        public String status;
        public int type;
    }

    private NetWorkStatusUtils() {
    }

    public static int getNetworkType(Context context) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            return TYPE_NONE;
        }
        String name = NetWorkUtils.getNetworkTypeName();
        if (NetWorkUtils.NETWORK_WIFI.equals(name)) {
            return TYPE_WIFI;
        } else if (NetWorkUtils.NETWORK_2G.equals(name)) {
            return TYPE_2G;
        } else if (NetWorkUtils.NETWORK_3G.equals(name)) {
            return TYPE_3G;
        }
        return TYPE_4G;
    }

    public static NetworkStatus getNetworkStatusInfo(Context context) {
        NetworkStatus status = new NetworkStatus();
        status.status = NetWorkUtils.getNetworkTypeName();
        status.type = getNetworkType(context);
        return status;
    }

    /**
     * Connection code by access point, as read by NetWorkUtils.getApnName: 4 wifi; ctwap 5 (2G: 7),
     * ctnet 6 (8), cmwap 9 (11), cmnet 10 (12), uniwap/3gwap 13 (15), uninet/3gnet 14 (16);
     * 17 any other mobile APN; 0 no active network.
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        int code;
        if (apn.startsWith("ctwap")) {
            code = 5;
        } else if (apn.startsWith("ctnet")) {
            code = 6;
        } else if (apn.startsWith("cmwap")) {
            code = 9;
        } else if (apn.startsWith("cmnet")) {
            code = 10;
        } else if (apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
            code = 13;
        } else if (apn.startsWith("uninet") || apn.startsWith("3gnet")) {
            code = 14;
        } else {
            return 17;
        }
        // The 2G variant of each APN is two above it.
        return NetWorkUtils.NETWORK_2G.equals(NetWorkUtils.getNetworkTypeName()) ? code + 2 : code;
    }
}
