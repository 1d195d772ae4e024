/*
 * Flash-sale item as decoded by Gson from the server's JSON, with field names matching the reply's
 * keys; it implements Serializable, so instances can be written with Java serialization.
 */
package com.dratevik.wildbirds.modules.common.api.goods.flash;

import java.io.Serializable;

public class WbMsgFlashItemDO implements Serializable {
    public long typeId;
    public int type;
    public int saleMode;
    public long price;
    public long discountPrice;
    public long needCoin;
    public int needUserLevelSequence;
    public String itemName;
    public String itemIntroduction;
    public String htmlUrl;
    public String endDate;
    public String currentDate;
    public int videoFlag;
    public String startDate;
    public int stock;
    public String itemTitle;
    public String titlePicUrl;
    public String coverPicUrl;
    public int shoppingMode;
    public int isUgc;
}
