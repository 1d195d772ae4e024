/*
 * A mutable address record, filled field by field from a WbMsgAddressItemDO or duplicated through
 * copy(), which clone() also returns. The checked field is local state that only copy() carries
 * over.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgAddressItemDO;

public class AddressItem {

    /**
     * Returns copy() instead of calling super.clone(), so no Cloneable check takes place and this
     * body never throws the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long id;
    public String deliveryName;
    public String deliveryMobile;
    public String idCard;
    public String provinceId;
    public String cityId;
    public String areaId;
    public String deliveryAddress;
    public String detailAddress;
    public int flag;
    /**
     * Local selection state with no counterpart in the source object, so the converting
     * constructor leaves it false.
     */
    public boolean checked;

    public AddressItem(){

    }

    public AddressItem(WbMsgAddressItemDO source){
        this.id = source.id;
        this.deliveryName = source.deliveryName;
        this.deliveryMobile = source.deliveryMobile;
        this.idCard = source.idCard;
        this.provinceId = source.provinceId;
        this.cityId = source.cityId;
        this.areaId =  source.areaId;
        this.deliveryAddress = source.deliveryAddress;
        this.detailAddress = source.detailAddress;
        this.flag = source.flag;
    }

    /**
     * Field-by-field shallow copy: the String fields share references with this object, and
     * checked is copied as well.
     */
    public AddressItem copy(){
        AddressItem copyItem = new AddressItem();
        copyItem.id = this.id;
        copyItem.deliveryName = this.deliveryName;
        copyItem.deliveryMobile = this.deliveryMobile;
        copyItem.idCard = this.idCard;
        copyItem.provinceId = this.provinceId;
        copyItem.cityId = this.cityId;
        copyItem.areaId = this.areaId;
        copyItem.deliveryAddress = this.deliveryAddress;
        copyItem.detailAddress = this.detailAddress;
        copyItem.flag = this.flag;
        copyItem.checked = this.checked;
        return copyItem;
    }
}
