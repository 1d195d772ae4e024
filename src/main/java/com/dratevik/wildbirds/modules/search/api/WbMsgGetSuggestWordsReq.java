package com.dratevik.wildbirds.modules.search.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * get suggest words by give a string.
 */
public class WbMsgGetSuggestWordsReq extends WbMsgBaseReq {
    /**
     * The word used for searching on the client side.
     */
    public String strWord;
}
