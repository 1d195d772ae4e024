/*
 * Asks the server for word suggestions under a fixed API name and version, and turns the reply's
 * data field, a JSON array of strings, into a List<String>. parseResponse both notifies the
 * listener and returns the list, so a caller can use either path.
 */
package com.dratevik.wildbirds.modules.search.api;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Words suggested for what the user has typed so far. The listener gets (0, ret, List&lt;String&gt;)
 * on success, (-1, ret) when the server refuses and (-2, -1) on an exception.
 */
public class GetSuggestWordsHelper extends WbApiBaseHelper {

    public GetSuggestWordsHelper(WbMsgGetSuggestWordsReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return "wb_api_get_suggest_words";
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
            List<String> words = new ArrayList<String>();
            // Blank data is not an error: an empty list still goes to the listener with status 0.
            if (!StringUtil.isBlank(response.data)) {
                JSONArray jsonArray = new JSONArray(response.data);
                // Each element is read as a string, keeping server order; ["owl","owlet"] gives
                // two words, owl first.
                for (int i = 0; i < jsonArray.length(); i++) {
                    words.add(jsonArray.getString(i));
                }
            }
            if (listener != null) {
                listener.onDataReceived(0, response.getRet(), words);
            }
            return words;
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
        }
        return null;
    }
}
