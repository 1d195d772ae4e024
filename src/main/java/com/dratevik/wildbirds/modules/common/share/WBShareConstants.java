package com.dratevik.wildbirds.modules.common.share;

/**
 * Keys of the WeChat open platform app used for share, pay and login.
 */
public class WBShareConstants {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static String getWechatAppId() {
        return WECHAT_APP_ID;
    }

    public static String getAppId() {
        return getWechatAppId();
    }

    public static String getWxAppId() {
        return getWechatAppId();
    }

    public static String getAppSecret() {
        return WECHAT_APP_SECRET;
    }
}
