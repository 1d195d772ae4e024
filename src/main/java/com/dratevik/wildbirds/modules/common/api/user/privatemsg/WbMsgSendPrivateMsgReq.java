/*
 * Request body for SendPrivateMsgHelper: the target user name and the message text.
 */
package com.dratevik.wildbirds.modules.common.api.user.privatemsg;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgSendPrivateMsgReq extends WbMsgBaseReq {
	public String userName;//被通知的用户
	public String content;
}
