/*
 * Second order cargo info that Gson fills in GetSecondOrderCargoInfoHelper.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 订单物流信息
 */

public class WbMsgSecondCargoInfoDO implements Serializable {
    public String secondOrderUuid;
    public String cargoOrder;
    /**
     * Filled by exact field name, so the JSON key must be secondCargoHistoryRespList.
     */
    public List<WbMsgCargoHistoryDO> secondCargoHistoryRespList;
    public String expressCode;
    public String expressName;
    public int state;
    public String stateDescription;
}
