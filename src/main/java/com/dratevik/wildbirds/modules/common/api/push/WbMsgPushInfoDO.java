/*
 * Holds the push message fields that Gson fills from the push info reply.
 */
package com.dratevik.wildbirds.modules.common.api.push;

import java.io.Serializable;

public class WbMsgPushInfoDO implements Serializable{
    public long id;
    public String title;
    public String content;
    public int type;
    public long typeId;
    public String htmlUrl;
    public String clientVersion;
    public String startDate;
    public String endDate;
    public int isUgc;
    public String createDate;
    public String modifiedDate;
    public String actionUrl;
}
