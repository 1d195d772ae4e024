/*
 * Gson target for the WeChat user-info reply; field names match its JSON keys, and errcode and
 * errmsg are filled on failure.
 */
package com.dratevik.wildbirds.modules.login.wechat;

import java.io.Serializable;
import java.util.List;

public class WechatUserInfoDO implements Serializable {
    public String city;
    public String country;
    public int errcode;
    public String errmsg;
    public String headimgurl;
    public String nickname;
    public String openid;
    public List<String> privilege;
    public String province;
    public int sex;
    public String unionid;
}
