/*
 * One timeline entry inside WbMsgUserIntroductionDO, holding introduction text and a timeLine
 * string.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import java.io.Serializable;

public class WbMsgUserIntroTimeLineDO implements Serializable {

    /** 自己介绍的内容*/
    public String introduction;
    
    public String timeLine;

}
