/*
 * Request body for password login. LoginHelper replaces password with its DigestUtils.digestToHex
 * form before serializing it.
 */
package com.dratevik.wildbirds.modules.common.api.login;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgLoginReq extends WbMsgBaseReq {
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 手机号
	 */
	public String mobile;
	/**
	 * 密码
	 */
	public String password;
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 地区代码
	 */
	public String areaCode;
}
