/*
 * Parses the hot-comment reply into CommentItem objects, using the same request type as the
 * regular comment list. parseResponse reads response.data as a JSONArray and decodes each element
 * with Gson into WbMsgCommentItemDO. It wraps each non-null result in a CommentItem. The listener
 * gets 0 with the list, -1 with the server ret, or -2 with -1 on any exception, and null is
 * returned then.
 */
package com.dratevik.wildbirds.modules.common.api.comment;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.comment.CommentItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetHotCommentListHelper extends WbApiBaseHelper {
    /**
     * 接口名称
     */
    private final static String apiName = "wb_api_hot_comment_list";

    /**
     * 接口版本
     */
    private final static String apiVersion = "1.0.0";


    public GetHotCommentListHelper(WbMsgCommentListReq req) {
        super(req);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    @Override
    public Object parseResponse(byte[] data) {
        OnDataReceivedListener listener = getListener();
        List<CommentItem> commentList = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            boolean ret = response.isSuccess();
            if (!ret) {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            } else {
                Gson gson = new Gson();
                // Allocated only on success: failure or an exception returns null, while an empty
                // array returns an empty list.
                commentList = new ArrayList<CommentItem>();
                JSONArray array = new JSONArray(response.data);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // Each element goes back to JSON text for Gson. A malformed one throws, and
                    // the catch below discards the whole list.
                    String str = array.getString(i);
                    WbMsgCommentItemDO comment = gson.fromJson(str, WbMsgCommentItemDO.class);
                    // JSON null elements decode to null and are left out.
                    if (comment != null) {
                        commentList.add(new CommentItem(comment));
                    }
                }
                if (listener != null) {
                    listener.onDataReceived(0, response.getRet(), commentList);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);

            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            commentList = null;
        }
        return commentList;
    }
}
