/*
 * Adds a check-in date string to the award fields inherited from WbMsgAwardDO.
 */
package com.dratevik.wildbirds.modules.common.api.checkin;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;

public class WbMsgCheckinDO extends WbMsgAwardDO {
    /**
     * 签到日期
     */
    public String checkinDate;
}
