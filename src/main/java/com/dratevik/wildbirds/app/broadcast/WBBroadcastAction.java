/*
 * String constants shared by the senders and receivers of in-app broadcasts: key names, then
 * action names that a receiver's IntentFilter and Intent.getAction() are matched against.
 * Interface fields are implicitly public static final, so any class can read them without
 * implementing the interface.
 */
package com.dratevik.wildbirds.app.broadcast;

public interface WBBroadcastAction {
	//broadcast keys
	static final String keyAction = "key_action";
	static final String keyIsUgc = "key_is_ugc";
	static final String keyType = "key_type";
	static final String keyItemId = "key_item_id";
	static final String keyUsername = "key_username";
	static final String keyContent = "key_content";

	/**
	 * AppInitializer's lifecycle receiver filters on exactly these two actions: the first runs the
	 * lifecycle flow and the second destroys it, so renaming either value changes which broadcasts
	 * reach that receiver.
	 */
	static final String actionFirstActivityCreated = "action_first_activity_created";
	static final String actionLastActivityDestroyed = "action_last_activity_destroyed";
	static final String actionNetworkChanged = "action_network_changed";

	static final String actionLogin = "action_login";
	static final String actionRegister = "action_register";

    /**
     * Matching is by String.equals on the action, so each value must stay distinct from every
     * other action here, or one receiver's filter would catch another's broadcasts.
     */
    static final String actionUpdateCommentCount = "action_update_comment_count";
	static final String actionUpdateSupport = "action_update_support";
	static final String actionUpdateFavorites = "action_update_favorites";
	static final String actionAppUpdateInstall = "action_app_update_install";
	static final String actionUpdateOfficialFeedback = "action_update_official_feedback";
	static final String actionShare = "action_share";
	static final String actionShareApi = "action_share_api";
	static final String actionWechatRequestCode = "action_wechat_request_code";

	static final String actionModifyUserInfo = "action_modify_user_info";
	static final String actionAttention = "action_attention";
	static final String actionNotifyCountChanged = "action_notify_count_changed";

	static final String actionIssueUgc = "action_issue_ugc";

	static final String actionAddUgcMockData = "action_add_ugc_mock_data";

	static final String actionUpdateOrderStatus = "action_update_order_status";
}
