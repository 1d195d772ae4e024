/*
 * Holds the string ids that WbServiceProxy.createService compares against to choose which service
 * object to build.
 */
package com.dratevik.wildbirds.app.serviceproxy;

public interface ServiceProxyConstants {
	/**
	 * Prefix for temporary service ids; splashTemp, for example, becomes "temp_splash".
	 */
	public static final String tempPrefix = "temp_";
	
	public static final String splashTemp = tempPrefix + "splash";
	
	public static final String shareWechatTemp = tempPrefix+"share_wechat";

	/**
	 * Interface fields are implicitly public static final, so the explicit modifiers add nothing.
	 */
	public static final String thread = "thread";

	public static final String update = "update";
	
	public static final String userInfo = "user_info";
	
	public static final String supportFlag = "support_flag";

	public static final String favoriteFlag = "favorite_flag";

	public static final String picasso = "picasso";
	
	public static final String feedback = "feedback";
	
	public static final String notify = "notify";

	public static final String areaDataManager = "area_data_manager";

	public static final String deliveryAddressManager = "delivery_address_manager";

	public static final String videoLabelManager = "video_label_manager";

	public static final String searchHistoryManager = "search_history_manager";
}
