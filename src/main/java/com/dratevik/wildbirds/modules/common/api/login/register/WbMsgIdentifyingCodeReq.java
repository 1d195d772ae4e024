/*
 * Request body passed to GetIdentifyingCodeHelper, carrying a mobile number and its area code.
 */
package com.dratevik.wildbirds.modules.common.api.login.register;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgIdentifyingCodeReq extends WbMsgBaseReq {
	public String mobile;          //手机号
	public String areaCode;        //地区编码
}
