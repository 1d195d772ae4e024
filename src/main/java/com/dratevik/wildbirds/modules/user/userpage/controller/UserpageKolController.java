/*
 * Supplies the user's topic list to the base content controller: getBusiness builds a
 * UserContentBusiness for the kol item operation, version 1.0.0, for mUserName.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.Context;

import com.dratevik.wildbirds.modules.user.userpage.api.UserContentBusiness;

/**
 * 用于显示用户主页中的我的话题
 *
 */
public class UserpageKolController extends BaseUserpageContentController {

    public UserpageKolController(Context context, String userName) {
        super(context, userName);
    }

    @Override
    protected UserContentBusiness getBusiness() {
        return new UserContentBusiness("wb_api_get_kol_item_list_by_user", "1.0.0", mUserName);
    }
}
