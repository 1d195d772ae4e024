/*
 * Holds the share details sent with a share report; all fields are set by the caller.
 */
package com.dratevik.wildbirds.modules.common.api.share;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgShareSnsReq extends WbMsgBaseReq{

    public int channelId;

    public int type;

    public long typeId;
    public int shareFlag;
}
