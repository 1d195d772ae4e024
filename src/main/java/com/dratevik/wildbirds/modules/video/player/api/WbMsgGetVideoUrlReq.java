/*
 * Request fields handed to GetVideoUrlHelper's constructor, which passes them to its base helper.
 */
package com.dratevik.wildbirds.modules.video.player.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * Get video url request
 */
public class WbMsgGetVideoUrlReq extends WbMsgBaseReq {

    /**
     * 数据资源Id
     */
    public long mediaInfoId;

    /**
     * 所属内容的类型和Id
     */
    public int type;

    /**
     * Pairs with type; an unset field keeps the Java default of zero.
     */
    public long typeId;
}
