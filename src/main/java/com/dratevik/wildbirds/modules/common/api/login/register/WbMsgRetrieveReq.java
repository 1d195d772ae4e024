/*
 * Request body for RetrievePwdHelper, whose password is replaced by its digest before Gson
 * serializes it.
 */
package com.dratevik.wildbirds.modules.common.api.login.register;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgRetrieveReq extends WbMsgBaseReq {
	public String mobile;          //手机号
	public String password;        //密码
	public String idCode;          //验证码
	public String areaCode;        //地区编码
}
