/*
 * Asks the server for one page of search results for a keyword. WBApiResponse decides success and
 * supplies ret, while RecommendBusiness.parseItems turns the same raw bytes into ContentUIItem
 * objects. The listener is told the outcome, and the same list is returned.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.home.RecommendBusiness;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * One page of items found for a keyword; items parse like the recommend list. Returns the
 * List&lt;ContentUIItem&gt; (null on failure); the listener gets (0, ret, list), (-1, ret) or (-2, -1).
 */
public class SearchHelper extends WbApiBaseHelper {

    public SearchHelper(WbMsgSearchReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return "wb_api_search";
    }

    @Override
    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
                return null;
            }
            // The raw reply bytes, not response.data, go to parseItems, with true as in
            // SearchLabelBusiness, so the reply is decoded once here and again inside parseItems.
            List<ContentUIItem> items = new RecommendBusiness().parseItems(data, true);
            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), items);
            }
            return items;
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
