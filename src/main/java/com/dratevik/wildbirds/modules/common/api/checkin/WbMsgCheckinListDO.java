/*
 * Gson target for the check-in list reply: the server date plus one WbMsgCheckinDO per check-in.
 */
package com.dratevik.wildbirds.modules.common.api.checkin;

import java.io.Serializable;
import java.util.List;

public class WbMsgCheckinListDO implements Serializable {
    // 服务器时间
    public String currentDate;

    public List<WbMsgCheckinDO> checkinRespList;
}
