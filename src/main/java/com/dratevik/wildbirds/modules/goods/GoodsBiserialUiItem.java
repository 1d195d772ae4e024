/*
 * Holds the two goods shown in one list row, left and right.
 */
package com.dratevik.wildbirds.modules.goods;

import com.dratevik.wildbirds.datatype.GoodsItem;

/**
 * 列表条目（即左右2个商品）
 */
public class GoodsBiserialUiItem
{
    public GoodsItem left;
    public GoodsItem right;
}
