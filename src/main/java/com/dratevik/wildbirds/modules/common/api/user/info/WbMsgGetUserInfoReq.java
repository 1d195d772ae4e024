/*
 * Request message for the user info call, carrying only the user name.
 */
package com.dratevik.wildbirds.modules.common.api.user.info;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetUserInfoReq extends WbMsgBaseReq {
	/** 用户名。 */
	public String userName;
}
