/*
 * Pairs two GoodsItem values, one held in left and one in right.
 */
package com.dratevik.wildbirds.datatype;

public class BiserialGoodsUiItem {
    public GoodsItem left;
    public GoodsItem right;
}
