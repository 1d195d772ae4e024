/*
 * Holds the cargo tracking details for one exchanged item as Gson maps them. Its history list
 * feeds the tracking screen's adapter.
 */
package com.dratevik.wildbirds.modules.user.exchange.cargo.api;

import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgCargoHistoryDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgExchangeCargoInfoDO implements Serializable {
    public List<WbMsgCargoHistoryDO> iCargoHistoryRespList;

    public int state;

    public String cargoOrder;

    //物流公司名称
    public String expressName;

    //物流公司编码
    public String expressCode;

    //订单状态说明
    public String stateDescription;
}
