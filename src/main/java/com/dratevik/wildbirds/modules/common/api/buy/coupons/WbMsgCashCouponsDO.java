/*
 * One cash coupon parsed by GetUserCashCouponsHelper. Dates arrive as plain strings and isValid as
 * an int.
 */
package com.dratevik.wildbirds.modules.common.api.buy.coupons;

import java.io.Serializable;

/**
 * Description: 用户现金券信息，单张
 */

public class WbMsgCashCouponsDO implements Serializable {
    public long id;
    public long cash;
    public long requireCash;
    public String requireCashDescription;
    public String useStartDate;
    public String useEndDate;
    public int isValid;

}
