/*
 * Loads comments for one resource and turns each reply item into a CommentItem. The
 * WbMsgCommentListReq goes to the base class, and parseResponse delegates to parseComments, which
 * is public and can be called on raw bytes directly. The reply data is read as an org.json
 * JSONArray. Each element is turned back into a string and decoded by Gson, and null results are
 * dropped. The listener gets 0 with the list, -1 with the server ret, or -2 with -1 on any
 * exception.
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

public class GetCommentListHelper extends WbApiBaseHelper {
    /**
     * 接口名称
     */
    private final static String apiName = "wb_api_comment_list";

    /**
     * 接口版本
     */
    private final static String apiVersion = "2.1.0";


    public GetCommentListHelper(WbMsgCommentListReq req) {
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
        return parseComments(data);
    }

    public List<CommentItem> parseComments(byte[] data) {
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
                // An empty array gives an empty list with code 0, unlike the null returned on
                // failure.
                commentList = new ArrayList<CommentItem>();
                JSONArray array = new JSONArray(response.data);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // getString turns an object element into its JSON text so Gson can decode it.
                    // One malformed element throws and voids the whole list.
                    String str = array.getString(i);
                    WbMsgCommentItemDO comment = gson.fromJson(str, WbMsgCommentItemDO.class);
                    // A JSON null element decodes to null and is skipped, so the list can be
                    // shorter than the array.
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
