/*
 * Compact goods entry nested inside a topic, carrying an id, a name, upper and lower price values
 * and a media URL.
 */
package com.dratevik.wildbirds.modules.common.api.goods.topic;

import java.io.Serializable;

public class WbMsgSimpleItemBuyDO implements Serializable {
    public long itemBuyId;
    public String name;
    public long maxPrice;
    public long minPrice;
    public long maxDiscountPrice;
    public long minDiscountPrice;
    public String titleMediaInfoUrl;
}
