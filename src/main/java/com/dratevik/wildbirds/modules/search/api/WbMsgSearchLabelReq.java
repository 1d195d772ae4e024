/*
 * List request carrying the label to look up in a label search.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgSearchLabelReq extends WbMsgListReq {
    /**
     * 要查询的标签
     */
    public String searchLabel;
}
