/*
 * Request data for the cart-removal call, identifying the entry by userCartId.
 */
package com.dratevik.wildbirds.modules.common.api.goods.cart;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgDeleteItemCartReq extends WbMsgBaseReq {
    public long userCartId;
}
