/*
 * Gson target for the introduction response: introduction text plus a list of timeline entries.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import java.io.Serializable;
import java.util.List;

public class WbMsgUserIntroductionDO implements Serializable {
    /** 自己介绍的内容*/
    public String introduction;
    
    public List<WbMsgUserIntroTimeLineDO> timeLineList;
}
