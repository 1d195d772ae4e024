/*
 * Carries the WeChat profile fields sent with a login request, and is given to the helper's
 * constructor. Each field is public and set directly by the caller.
 */
package com.dratevik.wildbirds.modules.common.api.login.wx;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgWXLoginReq extends WbMsgBaseReq {

    /**
     * openId
     */
    public String wxOpenId;

    /**
     * unionId
     */
    public String wxUnionId;

    /**
     * 城市
     */
    public String wxCity;

    /**
     * 地区
     */
    public String wxCountry;

    /**
     * 头像
     */
    public String wxHeadImgUrl;

    /**
     * 昵称
     */
    public String wxNickName;

    public String wxPrivilege;

    /**
     * 省份
     */
    public String wxProvince;

    /**
     * 性别
     */
    public int wxSex;

    /**
     * 注册来源
     */
    public int registrySource;
}
