package com.dratevik.wildbirds.modules.common.api.video;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * Get video url request
 */
public class WbMsgGetVideoUrlReq extends WbMsgBaseReq {

    /**
     * 数据资源Id
     */
    public long mediaInfoId;
}
