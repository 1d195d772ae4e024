/*
 * Request body naming the order that both payment query helpers look up.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgQuerySecondOrderReq extends WbMsgBaseReq {
    public String secondOrderUuid;
}
