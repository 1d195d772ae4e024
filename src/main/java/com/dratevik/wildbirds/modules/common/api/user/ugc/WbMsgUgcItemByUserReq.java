/*
 * List request that fetches items for the user named in userName.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

/**
 * 按用户拉取数据列表的请求
 */
public class WbMsgUgcItemByUserReq extends WbMsgListReq {

    public String userName;
}
