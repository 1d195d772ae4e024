/*
 * Request data for the add-to-cart call, carrying an item id and a quantity.
 */
package com.dratevik.wildbirds.modules.common.api.goods.cart;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgAddItemCartReq extends WbMsgBaseReq {
    public long itemBuyItemId;
    public long itemBuyItemQuantity;
}
