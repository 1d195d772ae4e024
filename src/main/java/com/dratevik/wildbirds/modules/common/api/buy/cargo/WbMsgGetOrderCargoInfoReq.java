/*
 * Request passed to GetOrderCargoInfoHelper, naming the order by its uuid.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetOrderCargoInfoReq extends WbMsgBaseReq {
    public String orderUuid;
}
