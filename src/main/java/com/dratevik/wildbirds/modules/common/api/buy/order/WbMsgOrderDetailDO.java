/*
 * Holds one order's detail as decoded by Gson in GetOrderDetailHelper. Gson matches JSON keys to
 * these field names, so renaming a field leaves it at its default value without any error.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import java.io.Serializable;

public class WbMsgOrderDetailDO implements Serializable  {
    /** 订单uuid */
    public String secondOrderUuid;
    /** 二手宝贝id */
    public long itemId;
    /** 二手宝贝名称 */
    public String itemName;
    /**
     * Filled from the itemTitle key like every other field. A missing key leaves it null.
     */
    public String itemTitle;
    /** 二手宝贝描述信息 */
    public String itemIntroduction;
    /** 二手宝贝海报图片地址 */
    public String titlePicUrl;
    /** 二手宝贝封面图片地址 */
    public String coverPicUrl;
    /** 二手宝贝鸟币数量(价格) */
    public long coin;
    /** 二手商品状态 */
    public int cargoStatus;
    /** 付款方式 */
    public int payType;
    /** 订单创建时间 */
    public String timeStart;
    /** 订单失效时间 */
    public String timeExpire;
    /** 支付完成时间 */
    public String timeEnd;
    /** 订单金额 */
    public long totalFee;
    /** 物流订单号 */
    public String cargoOrder;
    /** 备注 */
    public String remark;
    /**
     * cargoName and cargoDescription have no counterpart in WbMsgOrderItemDO, so only the detail
     * reply carries them.
     */
    public String cargoName;
    public String cargoDescription;
    /** 1 表示支付超时 0 未超时 */
    public int isPayTimeout;
    /** 订单状态 */
    public int status;
    /** 收货人地址id */
    public long deliveryId;
    /** 收货人姓名 */
    public String deliveryName;
    /** 收货人手机 */
    public String deliveryMobile;
    /** 收货地址 */
    public String deliveryAddress;
}
