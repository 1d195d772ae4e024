/*
 * One item and its quantity, held in the itemBuyItemReqList of a WbMsgCreateOrderReq.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgItemBuyItemReq extends WbMsgBaseReq {
    
    public long itemBuyItemId;
    public long quantity;

}
