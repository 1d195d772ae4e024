/*
 * Request carrying the delivery address, recipient name and mobile number to submit.
 */
package com.dratevik.wildbirds.modules.common.api.user.info;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 填写收货人信息Request
 */
public class WbMsgFillAddressInfoReq extends WbMsgBaseReq {

    public String deliveryAddress;
    public String deliveryName;
    public String deliveryMobile;
}
