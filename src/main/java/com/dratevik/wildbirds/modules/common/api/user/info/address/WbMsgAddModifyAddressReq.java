/*
 * Request message shared by AddDeliveryAddressHelper and ModifyDeliveryAddressHelper, holding the
 * address fields together with its id and flag.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgAddModifyAddressReq extends WbMsgBaseReq {
    public long id;
    public String deliveryName;
    public String deliveryMobile;
    public String idCard;
    public String provinceId;
    public String cityId;
    public String areaId;
    public int flag;
    public String detailAddress;
}
