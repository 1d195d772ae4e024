/*
 * Builds a coin-mall entry from a WbMsgCoinMallItemDO, copying its fields and adding the name and
 * description of the required user level. The level is looked up in the logged-in user's info. The
 * is...() helpers read the 0/1 integer flags as booleans.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgCoinMallItemDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;

public class CoinMallItem {

    /**
     * An instance field initializer, so it runs before the constructor body and is ready when the
     * level lookup uses it. Every item does its own service lookup.
     */
    UserInfoManager userInfoManager
            = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");

    public long id;
    public String name;
    public String mediaUrl;

    public int needUserLevelSequence;
    public String levelName;
    public String levelDescription;

    public long needCoin;
    public int isNeedShared;
    public long exchangeNumber;
    public String description;
    public String exchangeStartDate;
    public String exchangeEndDate;
    public int isStart;
    public int isFinished;
    public int isShared;
    public int isExchanged;
    public String htmlUrl;
    public int stock;
    public String detailsUrl;
    public String createDate;
    public String modifiedDate;
    public int isCode;

    /**
     * Source fields are read without a null check, so a null source throws NullPointerException on
     * the first read.
     */
    public CoinMallItem(WbMsgCoinMallItemDO source){
        this.id = source.id;
        this.name = source.name;
        this.mediaUrl = source.mediaUrl;

        this.needUserLevelSequence = source.needUserLevelSequence;
        WbMsgLoginDO userInfo = userInfoManager.getLoginInfo();
        // levelName and levelDescription stay null when nobody is logged in or when getUserLevel
        // finds no level for needUserLevelSequence.
        if(userInfo != null){
            WbMsgUserLevelDO userLevel = userInfo.getUserLevel(this.needUserLevelSequence);
            if(userLevel != null){
                this.levelName = userLevel.name;
                this.levelDescription = userLevel.description;
            }
        }

        this.needCoin = source.needCoin;
        this.isNeedShared = source.isNeedShared;
        this.exchangeNumber = source.exchangeNumber;
        this.description = source.description;
        this.exchangeStartDate = source.exchangeStartDate;
        this.exchangeEndDate = source.exchangeEndDate;
        this.isStart = source.isStart;
        this.isFinished  = source.isFinished;
        this.isShared = source.isShared;
        this.isExchanged = source.isExchanged;
        this.htmlUrl = source.htmlUrl;
        this.stock = source.stock;
        this.detailsUrl = source.detailsUrl;

        this.createDate = source.createDate;
        this.modifiedDate = source.modifiedDate;

        this.isCode = source.isCode;
    }

    public boolean isExchanged() {
        return isExchanged == 1;
    }

    public boolean isStarted() {
        return isStart == 1;
    }

    public boolean isFinished() {
        return isFinished == 1;
    }

    public boolean isShared() {
        return isShared == 1;
    }

    public boolean isCode() {
        return isCode == 1;
    }
}
