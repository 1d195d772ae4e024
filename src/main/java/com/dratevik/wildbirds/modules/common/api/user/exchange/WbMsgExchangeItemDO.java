/*
 * Exchange item as sent by the server, with coin cost, stock, dates and links. Its state flags are
 * ints, and each boolean accessor treats only the value 1 as true.
 */
package com.dratevik.wildbirds.modules.common.api.user.exchange;

import java.io.Serializable;

/**
 * 我的兑换数据实体
 */
public class WbMsgExchangeItemDO implements Serializable {

    public long id;
    public String name;
    public String description;
    /**
     * 每次要成功兑换所需的虚拟币数量
     **/
    public long needCoin;
    public int stock;
    public long exchangeNumber;              // 兑换数量
    /**
     * Read through isExchanged(): 1 gives true, while 0 or any other value gives false.
     */
    public int isExchanged;                 // 用户是否已兑换， 0：未兑换；1：已兑换
    public String exchangeStartDate;
    public String exchangeEndDate;
    public String mediaUrl;
    public String htmlUrl;
    public String detailsUrl;
    public String createDate;
    public String modifiedDate;
    public int isStart;
    public int isFinished;
    public int needUserLevelSequence;
    public int isNeedShared;
    public int isShared;

    /**
     * Strict equality with 1, so unexpected values such as 2 or -1 count as not exchanged.
     */
    public boolean isExchanged() {
        return isExchanged == 1;
    }

    public boolean isStart() {
        return isStart == 1;
    }

    public boolean isFinished() {
        return isFinished == 1;
    }

    /**
     * Same 1-only rule applies to isStart, isFinished and isShared; isNeedShared has no accessor.
     */
    public boolean isShared() {
        return isShared == 1;
    }
}
