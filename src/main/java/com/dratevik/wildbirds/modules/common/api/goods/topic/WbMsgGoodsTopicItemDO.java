/*
 * Goods topic as decoded by Gson, with its own details plus nested WbMsgSimpleItemBuyDO entries
 * filled from the simpleItmBuyRespList key.
 */
package com.dratevik.wildbirds.modules.common.api.goods.topic;

import java.io.Serializable;
import java.util.List;

public class WbMsgGoodsTopicItemDO implements Serializable {
    public long id;
    public String uuid;
    public String title;
    public int type;
    public String mediaInfo;
    public String introduction;
    public String htmlUrl;
    public List<WbMsgSimpleItemBuyDO> simpleItmBuyRespList;
}
