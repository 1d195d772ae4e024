/*
 * Holds one entry of the order list. GetSecondOrderListHelper decodes one per array element with
 * Gson and wraps each in an OrderItem. Its fields repeat those of WbMsgOrderDetailDO without the
 * cargoOrder, remark, cargoName, cargoDescription and delivery fields.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import java.io.Serializable;

public class WbMsgOrderItemDO implements Serializable  {
    public String secondOrderUuid;
    public long itemId;
    public String itemName;
    /** 二手宝贝标题 */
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
    /**1 表示支付超时 0 未超时**/
    public int isPayTimeout;
    /** 订单状态 */
    public int status;
}
