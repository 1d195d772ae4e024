/*
 * Holds one item from the user's exchange list, filled by Gson from each array element in
 * MyExchangeListBusiness.parseItemList.
 */
package com.dratevik.wildbirds.modules.user.exchange.api;

import java.io.Serializable;

/**
 * @Description:商品兑换信息
 */
public class WbMsgExchangeItemDO implements Serializable {
    //订单号
    public String cargoOrder;

    //兑换系统内码
    public long userExchangeItemId;

    public long consumeCoin;

    //兑换商品名称
    public String exchangeItemName;

    //兑换商品图片地址
    public String exchangeItemPicUrl;

    //兑换商品状态
    public int state;
}
