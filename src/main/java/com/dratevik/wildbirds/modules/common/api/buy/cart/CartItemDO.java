/*
 * One cart line inside CartDO, with its name, picture URL, price fields as longs, quantity and
 * type.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cart;

import java.io.Serializable;

public class CartItemDO implements Serializable {

    public String name;

    public String titlePicUrl;

    public long price;

    public long discountPrice;

    public long userLevelPrice;

    public long quantity;

    public long itemPrice;

    public int type;

    public long itemBuyItemId;
}
