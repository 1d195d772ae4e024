package com.dratevik.wildbirds.datatype;

/**
 * Goods two item in one row UI layer item
 */
public class GoodsBiserialUiItem {
    /**
     * One list row of up to two goods, in display order.
     */
    public GoodsItem first;
    public GoodsItem second;
}
