/*
 * Cart summary that Gson fills in GetItemListByCartHelper. It holds long totals, coupon fields and
 * the list of cart lines in userCartItemRespList.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cart;

import java.io.Serializable;
import java.util.List;

public class CartDO implements Serializable {
    public long totalPrice;

    public long savePrice;

    public long userLevelTotalPrice;

    public long couponsCash;

    public int isHasUserCashCoupons;

    public long userCashCouponsId;

    public List<CartItemDO> userCartItemRespList;
}
