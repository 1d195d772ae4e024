package com.dratevik.wildbirds.modules.common.api.forest;

import java.io.Serializable;

/**
 * 极客发布的精选
 */
public class WbMsgGeekUgcSimpleItemDO implements Serializable {

    /**
     * 原创id
     */
    public long typeId;
    /**
     * 类型
     */
    public int type;

    /**
     * 精选封面url
     */
    public String mediaUrl;

    /**
     * 是否是UGC
     */
    public int isUgc;
}
