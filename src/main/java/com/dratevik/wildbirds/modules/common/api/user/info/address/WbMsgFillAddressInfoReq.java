/*
 * Request message for FillAddressInfoHelper, carrying a recipient name, mobile number and address
 * as plain strings.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgFillAddressInfoReq extends WbMsgBaseReq {
    public String deliveryName;
    public String deliveryMobile;
    public String deliveryAddress;
}
