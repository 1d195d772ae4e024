/*
 * One home-feed row; itemType 0 uses goods, and 1 uses information.
 */
package com.dratevik.wildbirds.modules.home;

import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;

public class HomeUIItem
{
    public int itemType;

    public GoodsItem goods;
    public InformationItem information;
}
