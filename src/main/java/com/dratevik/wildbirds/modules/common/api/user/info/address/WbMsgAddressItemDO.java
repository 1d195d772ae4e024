/*
 * One element of the address list reply as Gson parses it; GetDeliveryAddressListHelper wraps each
 * one in an AddressItem.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import java.io.Serializable;

public class WbMsgAddressItemDO implements Serializable{
    public long id;
    public String deliveryName;
    public String deliveryAddress;
    public String deliveryMobile;
    public String provinceId;
    public String cityId;
    public String areaId;
    public String detailAddress;
    public String idCard;
    public int flag;
}
