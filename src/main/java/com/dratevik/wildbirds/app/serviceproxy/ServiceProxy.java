package com.dratevik.wildbirds.app.serviceproxy;

/**
 * 提供系统接口对象
 */
public interface ServiceProxy
{

    /**
     * 获取系统接口
     * @param key 获取服务对象的key
     */
    Object getService(String key);

    /**
     * 临时服务key前缀，弱引用缓存
     */
    public static final String TEMP_PREFIX = "temp_";

    /**
     * 永久服务key前缀，强引用单例缓存
     */
    public static final String PERSISTENT_PREFIX = "persistent_";

    /**
     * 日志key
     */
    public static final String LOGGER_KEY = TEMP_PREFIX + "logger";

    /**
     * 闪屏广告key
     */
    public static final String SPLASH_KEY = TEMP_PREFIX + "splash";

    /**
     * 微信分享类key
     */
    public static final String SHARE_WECHAT_KEY = TEMP_PREFIX + "share_wechat";

    /**
     * 线程服务key
     */
    public static final String THREAD_KEY = PERSISTENT_PREFIX + "thread";

    /**
     * App更新服务key
     */
    public static final String UPDATE_KEY = PERSISTENT_PREFIX + "update";

    /**
     * 用户信息管理key
     */
    public static final String USER_INFO_KEY = PERSISTENT_PREFIX + "user_info";

    /**
     * 点赞状态管理key
     */
    public static final String SUPPORT_FLAG_KEY = PERSISTENT_PREFIX + "support_flag";

    /**
     * 收藏状态管理key
     */
    public static final String FAVORITE_FLAG_KEY = PERSISTENT_PREFIX + "favorite_flag";

    /**
     * 用户业务状态状态管理key
     */
    public static final String USER_BUSINESS_INFO_KEY = PERSISTENT_PREFIX + "user_business_info";

    /**
     * Picasso
     */
    public static final String PICASSO_KEY = PERSISTENT_PREFIX + "picasso";

}
