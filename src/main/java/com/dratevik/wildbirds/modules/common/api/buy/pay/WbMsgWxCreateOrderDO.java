/*
 * Reply of CreateWxOrderHelper: the shared Wx fields plus the created orderUuid.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

public class WbMsgWxCreateOrderDO extends BaseCreateWxOrderDO {
    
    public String orderUuid;
}
