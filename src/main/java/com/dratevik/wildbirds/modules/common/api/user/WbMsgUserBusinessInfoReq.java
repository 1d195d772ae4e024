package com.dratevik.wildbirds.modules.common.api.user;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 用户的基本信息
 */
public class WbMsgUserBusinessInfoReq extends WbMsgBaseReq {
}
