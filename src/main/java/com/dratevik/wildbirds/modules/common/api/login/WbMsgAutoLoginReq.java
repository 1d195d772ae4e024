package com.dratevik.wildbirds.modules.common.api.login;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 自动登录请求
 *
 */
public class WbMsgAutoLoginReq extends WbMsgBaseReq {
	/**
	 * 登录的token
	 */
	public String token;
}
