/*
 * Supplies the user's not-passed large pictures: getBusiness builds a UserContentBusiness for the
 * not-pass operation, version 1.0.0, for mUserName, and isShowDelIcon returns true.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.Context;

import com.dratevik.wildbirds.modules.user.userpage.api.UserContentBusiness;

/**
 * 用于显示用户主页中的不予展示的大图
 * 
 * 
 */
public class UserpageNotPassedController extends BaseUserpageContentController {
	
	public UserpageNotPassedController(Context context, String userName) {
		super(context, userName);
	}

	@Override
	protected UserContentBusiness getBusiness() {
		return new UserContentBusiness("wb_api_get_ugcitem_not_pass_by_user",
		        "1.0.0", mUserName);
	}

	@Override
	protected boolean isShowDelIcon() {
		return true;
	}
}
