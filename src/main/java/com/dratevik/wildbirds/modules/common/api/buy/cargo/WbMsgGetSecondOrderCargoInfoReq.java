/*
 * Request passed to GetSecondOrderCargoInfoHelper, naming the second order by its uuid.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetSecondOrderCargoInfoReq extends WbMsgBaseReq {
    public String secondOrderUuid;
}
