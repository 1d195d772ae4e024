package com.dratevik.wildbirds.modules.common.api.notify;

import java.io.Serializable;

/**
 * 消息通知数
 */
public class WbMsgNotifyMsgCountDO implements Serializable {
    /**
     * 消息数
     */
    public long nCount;

    /**
     * 私信消息数
     */
    public long nPrivateLetterCount;
}
