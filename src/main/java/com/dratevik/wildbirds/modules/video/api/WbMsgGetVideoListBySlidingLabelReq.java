/*
 * Request body for the video-by-sliding-label call; it adds the label id to the paging fields
 * inherited from WbMsgListReq.
 */
package com.dratevik.wildbirds.modules.video.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

/**
 *  滑动栏目对应的video list
 */
public class WbMsgGetVideoListBySlidingLabelReq extends WbMsgListReq {
    public long id; //滑动栏目的id
}
