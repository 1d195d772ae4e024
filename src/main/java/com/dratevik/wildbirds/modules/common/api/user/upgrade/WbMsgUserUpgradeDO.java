package com.dratevik.wildbirds.modules.common.api.user.upgrade;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;

/**
 * Built only when the upgrade response has non-blank data. Award fields are inherited.
 */
public class WbMsgUserUpgradeDO extends WbMsgAwardDO {
    public long levelId; // target level Id of this upgrade
    public int sequence; // sequence of target level Id
}
