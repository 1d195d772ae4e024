/*
 * One tracking entry, held in the history lists of both cargo info objects.
 */
package com.dratevik.wildbirds.modules.common.api.buy.cargo;

import java.io.Serializable;

/**
 * Description: 物流接受信息
 */

public class WbMsgCargoHistoryDO implements Serializable {
    public String acceptTime;
    public String acceptStation;
    public String remark;
}
