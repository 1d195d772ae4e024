/*
 * Reply of CreateWxSecondOrderHelper: the shared Wx fields plus the secondOrderUuid.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

public class WbMsgWxCreateSecondOrderDO extends BaseCreateWxOrderDO {
    
    public String secondOrderUuid;
}
