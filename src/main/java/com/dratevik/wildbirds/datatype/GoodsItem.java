/*
 * A BaseItem that also copies the price, discount price and source URL strings unchanged.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class GoodsItem extends BaseItem {

    public String price;
    public String discountPrice; //售价
    public String fromUrl;

    /**
     * Leaves every field at its default, including typeId -1 from BaseItem.
     */
    public GoodsItem() {
        super(null);
    }

    public GoodsItem(WbMsgCommonItemDO source) {
        super(source);
        this.price = source.price;
        this.discountPrice = source.discountPrice;
        this.fromUrl = source.fromUrl;
    }
}
