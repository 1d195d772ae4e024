/*
 * Order cargo info that Gson fills in GetOrderCargoInfoHelper.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 订单物流信息
 */

public class WbMsgOrderCargoInfoDO implements Serializable {
    public String orderUuid;
    public String cargoOrder;
    /**
     * Gson fills this by exact field name, so the JSON key must read iCargoHistoryRespList.
     */
    public List<WbMsgCargoHistoryDO> iCargoHistoryRespList;
    public String expressCode;
    public String expressName;
    public int state;
    public String stateDescription;
}
