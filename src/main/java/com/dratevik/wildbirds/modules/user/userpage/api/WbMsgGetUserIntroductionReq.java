/*
 * Request payload for GetUserIntroductionHelper, naming the user whose introduction is fetched.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetUserIntroductionReq extends WbMsgBaseReq {
    
    // 用户名
    public String userName;
}
