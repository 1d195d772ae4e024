/*
 * Fetches one page of notification messages for the list logic and turns the JSON reply into item
 * objects. fetchList sets the page fields, which buildParams reads when building the request, then
 * parses the reply with parseResponse2. Items whose type falls outside 1 to 12 are dropped, and
 * types 1 and 2 have their content decoded. A failed parse yields the default response, and no
 * cached page is offered.
 */
package com.dratevik.wildbirds.modules.nofity;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotifyMsgBusiness
        extends BaseBusiness
        implements WBListDataLogic.IListLogic {

    private static final String apiName = "wb_api_get_notify_message_list";
    private static final String apiVersion = "2.1.0";

    /**
     * Set by fetchList just before each request; buildParams reads these values.
     */
    private int pageIndex;
    private int pageSize;

    @Override
    protected String getApiPath() {
        return apiName;
    }

    @Override
    protected String getMethodName() {
        // Returns the version string, the same value buildParams puts in the request's version
        // field.
        return apiVersion;
    }

    @Override
    protected String buildParams() {
        // The page request is serialized to JSON and placed as a string inside the outer request's
        // data field, so the body is JSON encoded twice.
        final Gson gson = new Gson();
        final WbMsgListReq msgListReq = new WbMsgListReq();
        msgListReq.pageIndex = pageIndex;
        msgListReq.pageSize = pageSize;

        final WBApiRequest apiReq = new WBApiRequest();
        apiReq.apiName = apiName;
        apiReq.version = apiVersion;
        apiReq.data = gson.toJson(msgListReq);
        return gson.toJson(apiReq);
    }

    @Override
    public Object parseResponse(byte[] data) {
        return parseResponse2(data);
    }

    /**
     * Returns null on an unsuccessful response or any parse error, and an empty list when the
     * response succeeds but its data is blank.
     */
    public List<WbMsgNotifyMsgItemDO> parseResponse2(byte[] data) {
        List<WbMsgNotifyMsgItemDO> items = null;
        try {
            final WBApiResponse apiResp = new WBApiResponse(data);
            if (apiResp.isSuccess()) {
                items = new ArrayList<WbMsgNotifyMsgItemDO>();
                if (!StringUtil.isBlank(apiResp.data)) {
                    // The data field is itself a JSON array string; each element is read as a
                    // string and parsed separately with Gson.
                    final JSONArray itemArray = new JSONArray(apiResp.data);
                    final int count = itemArray.length();
                    final Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        final String itemJson = itemArray.getString(i);
                        final WbMsgNotifyMsgItemDO item = gson.fromJson(itemJson, WbMsgNotifyMsgItemDO.class);
                        // For example, an item with notifyMessageId 0 or 13 is skipped, as is an
                        // array entry that parses to null.
                        if (item == null || item.notifyMessageId < 1 || item.notifyMessageId > 12) {
                            continue;
                        }

                        // Only types 1 and 2 have their content run through decodeBase64Utf16;
                        // other types keep it as received.
                        if (item.notifyMessageId == 1 || item.notifyMessageId == 2) {
                            item.content = StringUtil.decodeBase64Utf16(item.content);
                        }

                        items.add(item);
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception discards the partly built list, so the caller sees a failure rather
            // than a partial page.
            WBLog.logException(e);
            items = null;
        }

        return items;
    }

    @Override
    public ListResponse fetchList(int startPosition, int pageSize) {
        // Integer division maps the start to a page: start 40 with size 20 gives page 2, but start
        // 30 also gives page 1. A size of zero throws ArithmeticException.
        this.pageIndex = startPosition / pageSize;
        this.pageSize = pageSize;
        // The page fields above must be set before the body is built from them.
        final byte[] response = connector.request(getUrl(), getBody());
        final ListResponse resp = buildListResponse(response, startPosition, false);
        return resp;
    }

    @Override
    public ListResponse fetchCache(int startPosition, int pageSize) {
        // No cached page is ever provided.
        return null;
    }

    private ListResponse buildListResponse(byte[] data, int startIndex, boolean fromCache) {
        final List<WbMsgNotifyMsgItemDO> items = parseResponse2(data);
        final ListResponse resp;
        // A null parse result becomes the base class default response; otherwise a successful
        // response holds the list, which may be empty.
        if(items == null) {
            resp = getDefaultResponse();
        } else {
            resp = new ListResponse();
            resp.success = true;
            resp.items = items;
        }

        return resp;
    }

}
