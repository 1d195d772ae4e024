/*
 * Request body carrying the numeric invite code to redeem.
 */
package com.dratevik.wildbirds.modules.common.api.user.invitecode;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgExchangeInviteCodeReq extends WbMsgBaseReq {
	public long 		inviteCode; // 邀请码
}
