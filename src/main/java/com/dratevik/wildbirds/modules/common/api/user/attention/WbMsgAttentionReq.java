/*
 * Request body naming the user to follow or unfollow.
 */
package com.dratevik.wildbirds.modules.common.api.user.attention;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 关注用户或者取消关注
 */
public class WbMsgAttentionReq extends WbMsgBaseReq {

    public String userName; //用户名
}
