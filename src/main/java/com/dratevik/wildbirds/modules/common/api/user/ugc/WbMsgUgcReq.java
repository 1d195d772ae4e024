/*
 * List request that adds a sort flag for user content queries.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgUgcReq extends WbMsgListReq {

    public int sortFlag; // 1: 最新  2：最热  3: 猜你喜欢
}
