/*
 * Request body carrying the nickname, personal signature, gender and age that the modify call
 * sends.
 */
package com.dratevik.wildbirds.modules.common.api.user;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 修改用户信息请求
 */
public class WbMsgModifyUserInfoReq extends WbMsgBaseReq {

    public String nickName; //昵称
    public String personSignature;  //个性签名
    public int gender;  //性别
    public int age; //年龄
}
