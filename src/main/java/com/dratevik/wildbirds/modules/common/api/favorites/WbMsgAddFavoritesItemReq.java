/*
 * Carries the item to add as a favorite: its typeId, type and isUgc flag (1 UGC, 0 normal).
 */
package com.dratevik.wildbirds.modules.common.api.favorites;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgAddFavoritesItemReq extends WbMsgBaseReq {
    /**
     * 原创id
     */
    public long typeId;
    /**
     * 类型
     */
    public int type;
    /**
     * 是否为ugc。 1为ugc, 0为普通
     */
    public int isUgc;
}
