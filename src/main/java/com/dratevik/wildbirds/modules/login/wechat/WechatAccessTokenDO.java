/*
 * Gson target for the WeChat OAuth access-token reply; field names match its JSON keys, and
 * errcode and errmsg are filled on failure.
 */
package com.dratevik.wildbirds.modules.login.wechat;

import java.io.Serializable;

public class WechatAccessTokenDO implements Serializable {
    public String access_token;
    public int errcode;
    public String errmsg;
    public int expires_in;
    public String openid;
    public String refresh_token;
    public String scope;
}
