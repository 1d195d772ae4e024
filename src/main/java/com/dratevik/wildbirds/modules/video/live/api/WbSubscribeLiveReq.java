/*
 * Request body naming the live target by typeId for the subscribe and cancel calls.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 对某个直播进行订阅操作请求
 **/
public class WbSubscribeLiveReq extends WbMsgBaseReq {

    public long typeId;

}
