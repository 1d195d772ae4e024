/*
 * Request body naming, by secondOrderUuid, the order that GetOrderDetailHelper fetches.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetOrderDetailReq extends WbMsgBaseReq {
    public String secondOrderUuid;
}
