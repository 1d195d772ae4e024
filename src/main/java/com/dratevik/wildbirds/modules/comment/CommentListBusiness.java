/*
 * Fetches pages of comments from the comment-list API and turns each response into a list of
 * CommentItem for the paging list logic. fetchList stores the page index and size, then sends the
 * request through the connector. buildParams serializes those fields together with the
 * constructor's isUgc, type and typeId, so the page fields must be set before the request body is
 * built. parseComments unwraps the API response, parses each array entry with Gson and keeps only
 * entries with a user name. It returns null on an unsuccessful response or any error, and
 * buildResponse turns that null into the default response. buildSampleComments produces a one-time
 * set of ten mock items.
 */
package com.dratevik.wildbirds.modules.comment;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentItemDO;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentListReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Description 评论列表数据接口类
 */
public class CommentListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String TAG = "CommentListBusiness";
    /**
     * Set on the first call to buildSampleComments, so mock items are produced once and later
     * calls return an empty list.
     */
    private boolean mockLoaded = false;

    private static final String API_NAME = "wb_api_comment_list";
    private static final String API_VERSION = "2.1.0";
    private int pageIndex;
    private int pageSize;
    private int type;
    private int isUgc;
    private long typeId;

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    @Override
    public Object parseResponse(byte[] response) {
        return parseComments(response);
    }

    public CommentListBusiness(int isUgc, int type, long typeId) {
        super();
        this.isUgc = isUgc;
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    protected String buildParams() {
        // The request data is JSON nested as a string: the request object is serialized first,
        // then wrapped in WBApiRequest and serialized again.
        Gson gson = new Gson();
        WbMsgCommentListReq wmclr = new WbMsgCommentListReq();
        wmclr.pageIndex = this.pageIndex;
        wmclr.pageSize = this.pageSize;
        wmclr.isUgc = this.isUgc;
        wmclr.type = this.type;
        wmclr.typeId = this.typeId;

        WBApiRequest reqParams = new WBApiRequest();
        reqParams.apiName = API_NAME;
        reqParams.version = API_VERSION;
        reqParams.data = gson.toJson(wmclr);
        return gson.toJson(reqParams);
    }

    /**
     * A null result means the response was unsuccessful or parsing failed. An empty list means
     * success with no usable entries.
     */
    public List<CommentItem> parseComments(byte[] response) {
        List<CommentItem> result = null;
        try {
            WBApiResponse apiResponse = new WBApiResponse(response);
            if (apiResponse.isSuccess()) {
                Gson gson = new Gson();
                result = new ArrayList<CommentItem>();
                JSONArray array = new JSONArray(apiResponse.data);
                int size = array.length();
                String itemRaw;
                for (int i = 0; i < size; i++) {
                    itemRaw = array.getString(i);
                    WbMsgCommentItemDO item = gson.fromJson(itemRaw, WbMsgCommentItemDO.class);
                    if (item != null) {
                        // Entries with a blank user name are skipped, so the returned list can be
                        // shorter than the server's array.
                        if (!StringUtil.isBlank(item.userName))
                            result.add(new CommentItem(item));
                    }
                }
            }
        } catch (Throwable e) {
            // Any partially filled list is discarded, so callers never see a truncated page.
            WBLog.logException(e);
            result = null;
        }
        return result;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchCache(int offset, int size) {
        return null;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchList(int offset, int size) {
        // Integer division gives the page number: offset 40 with size 20 gives page 2, and offset
        // 30 with size 20 gives page 1. A size of 0 throws ArithmeticException.
        this.pageIndex = offset / size;
        this.pageSize = size;
        byte[] response = connector.request(getUrl(), getBody());
        return buildResponse(response, offset, offset == 0);
    }

    private WBListDataLogic.IListLogic.ListResponse buildResponse(byte[] data, int offset, boolean init) {
        List<CommentItem> comments = parseComments(data);

        WBListDataLogic.IListLogic.ListResponse r;
        // Any non-null list counts as success, including an empty one. Only null falls back to
        // getDefaultResponse.
        if (comments == null) {
            r = getDefaultResponse();
        } else {
            r = new WBListDataLogic.IListLogic.ListResponse();
            r.success = true;
            r.items = comments;
        }
        return r;
    }

    private List<CommentItem> buildSampleComments() {
        List<CommentItem> items = new ArrayList<CommentItem>();
        if (!mockLoaded) {
            mockLoaded = true;
            CommentItem info;
            final String avatar = "http://203.0.113.11:8080/pic/avatar.jpg";
            final String name = "超级Robin";
            final String credat = "2015-07-30";
            final String text = "这个造型美Cry好吗";
            int count = 10;
            for (int i = 0; i < count; i++) {
                info = new CommentItem();
                info.facePicUrl = avatar;
                info.nickName = name;
                info.commentDate = credat;
                info.content = text;
                // For i from 0 to 9, even indices 0, 2, 4, 6 and 8 get the text three times.
                // Indices 3 and 9 get it six times, and 1, 5 and 7 keep it once, giving rows of
                // varied length.
                if (i % 2 == 0) {
                    info.content = info.content + info.content + info.content;
                } else if (i % 3 == 0) {
                    info.content = info.content + info.content + info.content + info.content + info.content + info.content;
                }
                items.add(info);
            }
        }
        return items;
    }
}
