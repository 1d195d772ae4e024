/*
 * Supplies the user's pre-approved large pictures: getBusiness builds a UserContentBusiness for
 * the ugc item operation, version 3.1.0, for mUserName.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.Context;

import com.dratevik.wildbirds.modules.user.userpage.api.UserContentBusiness;

/**
 * 用于显示用户主页中已通过预审的大图
 * 
 * 
 */
public class UserpagePassedController extends BaseUserpageContentController {

	public UserpagePassedController(Context context, String userName) {
		super(context, userName);
	}

	@Override
	protected UserContentBusiness getBusiness() {
		return new UserContentBusiness("wb_api_get_ugcitem_by_user", "3.1.0", mUserName);
	}
}
