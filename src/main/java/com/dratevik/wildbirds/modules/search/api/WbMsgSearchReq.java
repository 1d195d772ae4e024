/*
 * List request for keyword search, carrying the keyword plus integer type and user-product values.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgSearchReq extends WbMsgListReq {
    /**
     * 用于搜索的关键词
     */
    public String searchWord;
    /**
     * 类型值
     */
    public int type;
    /**
     * 是否为用户产品
     */
    public int isUgc;
}
