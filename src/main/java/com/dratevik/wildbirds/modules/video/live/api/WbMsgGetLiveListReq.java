package com.dratevik.wildbirds.modules.video.live.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

/**
 * 获取直播列表
 **/
public class WbMsgGetLiveListReq extends WbMsgListReq {
}
