/*
 * List request that adds a category id to the inherited paging fields.
 */
package com.dratevik.wildbirds.modules.common.api.goods;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgGoodsReq extends WbMsgListReq {
    public long categoryId;
}
