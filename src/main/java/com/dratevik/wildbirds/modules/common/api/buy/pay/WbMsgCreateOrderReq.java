/*
 * Request body of CreateWxOrderHelper. It holds item and quantity pairs plus the delivery address,
 * coupon, remark and orderUuid.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

import java.util.List;

public class WbMsgCreateOrderReq extends WbMsgBaseReq {
    
    public List<WbMsgItemBuyItemReq> itemBuyItemReqList;
    
    public long deliveryAddressId;
    
    public long userCashCouponsId;
    
    public String remark;
    
    public String orderUuid;

}
