/*
 * Shared fields of the Wx order creation replies. WbMsgWxCreateOrderDO and
 * WbMsgWxCreateSecondOrderDO extend it, and each adds its own order id.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import java.io.Serializable;

public class BaseCreateWxOrderDO implements Serializable {
    public String wxAppId;
    
    public String wxNonceStr;
    
    public String wxPackage;
    
    public String wxPartnerId;

    public String wxPrepayId;

    public String wxTimeStamp;

    public String wxSign;
}
