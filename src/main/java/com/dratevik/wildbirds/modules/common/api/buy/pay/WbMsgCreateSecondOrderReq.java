/*
 * Request body shared by CreateAlipaySecondOrderHelper and CreateWxSecondOrderHelper, naming the
 * order, item, address and remark.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgCreateSecondOrderReq extends WbMsgBaseReq {
    public String secondOrderUuid;
    public long itemId;
    public long deliveryAddressId;
    public String remark;
}
