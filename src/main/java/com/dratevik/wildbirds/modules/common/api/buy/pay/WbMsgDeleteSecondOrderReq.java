/*
 * Request body naming, by secondOrderUuid, the order that DeleteSecondOrderHelper removes.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgDeleteSecondOrderReq extends WbMsgBaseReq {
    public String secondOrderUuid;
}
