/*
 * One activity entry. The int field isDelete works as a hide flag, and isDelete() is true only
 * when it equals 1.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import java.io.Serializable;

public class WbMsgActivityItemDO implements Serializable {
	public String uuid;
	public String name;
	public String shareUrl;
	public String rulesHtml; //活动规则（HTML）
	public String rules; //活动规则
    public int isDelete;//是否删除该项，不显示。

    public boolean isDelete(){
        if(isDelete == 1)
            return true;
        return false;
    }
}
