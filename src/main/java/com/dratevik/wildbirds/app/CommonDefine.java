/*
 * A constants interface. It holds the package and app directory names, app credentials,
 * SharedPreferences file names, an intent key and file-cache keys, grouped in nested interfaces.
 * It also holds four pixel sizes computed once, from UiUtils, when the interface is initialized.
 */
package com.dratevik.wildbirds.app;

import com.dratevik.wildbirds.utils.UiUtils;

public interface CommonDefine {
	/**
	 * The file and cache directory fallbacks in WBApplication build their paths from this name.
	 */
	public static final String packageName = "com.dratevik.wildbirds";
	/**
	 * CrashHandler writes its log files under this directory on external storage.
	 */
	public static final String appDirName = "wildbirds"; // 应用根目录名称
	
	public static final String appId = "YOUR_APP_ID";
    public static final String appKey = "YOUR_APP_KEY";
    public static final String appSecret = "YOUR_APP_SECRET";
	
	// sharedpreferences子项
	public interface SpKey {
		public static final String configPrefs = "config";// 全局配置相关
		public static final String deviceInfoPrefs = "device_info";// 设备信息相关
		public static final String updatePrefs = "update";
		public static final String pushInfoPrefs = "push_info";// push信息相关
		public static final String splashPrefs = "splash";
		/**
		 * AppConfig keeps the environment and api_encrypt flag in this preferences file.
		 */
		public static final String devEnvPrefs = "dev_env";//开发调试环境
		public static final String supportPrefs = "support"; //点赞相关
		public static final String favoritesPrefs = "favorites"; //收藏相关
		public static final String userInfoPrefs = "user_info"; //用户信息相关
		public static final String ugcLabelPrefs = "ugc_label"; //发帖标签
		
		public static final String updateVersionCodeKey = "sp_update_version_code";
	}

	// intent传递参数key定义
	public interface IntentKey {
		public static final String networkState = "key_network_state";
	}
	
	// 文件缓存key定义
	public interface FileCacheKey {
		public static final String cacheDirName = "wb_file_cache";//缓存文件目录名
		public static final String homePageData = "home_page_data";//首页数据
		public static final String attentionPageData = "attention_page_data";//关注页数据
		public static final String infomationPageData = "infomation_page_data";//资讯页数据
		public static final String favoritesPageData = "favorites_page_data";//收藏页数据
		public static final String goodsPageData = "goods_page_data";//商品页数据
		public static final String commentPageData = "comment_page_data";//评论页数据
		public static final String supportFlag = "support_flag";//点赞标志
		public static final String favoriteFlag = "favorite_flag";//收藏标志
		public static final String topicListData = "topic_list_data";//topic推荐列表数据
		public static final String ugcPageData = "ugc_page_data";//UGC页数据
		public static final String forestPageData = "forest_page_data";//森林页数据
		public static final String talkPageData = "talk_page_data";//对话页数据
		public static final String ugcCache = "ugc_cache"; //ugc数据
		public static final String kolListData = "kol_list_data";//达人推荐列表数据
		public static final String areaData = "area_data";//地区数据
		public static final String searchHistory = "search_history";//搜索的历史数据
	}
	
	/**
	 * This is screen width minus 12 dp. With a width of 1080 px and 12 dp equal to 36 px, it is
	 * 1044, and contentHeight is 1044*360/620, truncated to 606.
	 */
	public static final int contentWidth = UiUtils.getScreenWidth() - UiUtils.dpToPx(12.0F);
	public static final int contentHeight = contentWidth * 360 / 620;
	public static final int screenWidth = UiUtils.getScreenWidth();
	/**
	 * This is not the device height but width scaled by 360/620 with integer division; 1080 gives
	 * 627.
	 */
	public static final int screenHeight = screenWidth * 360 / 620;
}
