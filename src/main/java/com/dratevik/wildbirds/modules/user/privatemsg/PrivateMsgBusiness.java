/*
 * Loads one page of private messages for WBListDataLogic. fetchList converts the offset and limit
 * into a page index and size, and buildParams serialises them with Gson into a request envelope.
 * It sends the request through the inherited connector and turns the raw bytes into a
 * ListResponse. parseMessages unpacks the response's JSON array into message objects and decodes
 * each message body. Because fetchList writes pageIndex and pageSize and buildParams reads them,
 * fetchList must set them before the request body is built.
 */
package com.dratevik.wildbirds.modules.user.privatemsg;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.WbMsgPrivateMsgItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PrivateMsgBusiness extends BaseBusiness implements IListLogic {

    /**
     * Used both as the API path and inside the JSON envelope.
     */
    private static final String apiName = "wb_api_get_private_message_list";

    private static final String apiVersion = "1.0.0";

    /**
     * Set by fetchList and read by buildParams when the request body is built.
     */
    private int pageIndex;
    private int pageSize;

    @Override
    public Object parseResponse(byte[] data) {
        return parseMessages(data);
    }

    @Override
    protected String getApiPath() {
        return apiName;
    }

    @Override
    protected String getMethodName() {
        return apiVersion;
    }

    /**
     * The page query is serialised to JSON and embedded as a string inside the outer envelope,
     * which is serialised again.
     */
    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgListReq request = new WbMsgListReq();
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;

        WBApiRequest wbApiRequest = new WBApiRequest();
        wbApiRequest.apiName = apiName;
        wbApiRequest.version = apiVersion;
        wbApiRequest.data = gson.toJson(request);

        return gson.toJson(wbApiRequest);
    }

    /**
     * Returns null for an unsuccessful response or any parse failure, and an empty list for a
     * successful response with blank data.
     */
    public List<WbMsgPrivateMsgItemDO> parseMessages(byte[] apibyte) {
        List<WbMsgPrivateMsgItemDO> messages = null;
        try {

            WBApiResponse apiResponse = new WBApiResponse(apibyte);
            if (apiResponse.isSuccess()) {
                messages = new ArrayList<WbMsgPrivateMsgItemDO>();
                // Each array element is read back as a string and parsed separately with Gson, and
                // null results are skipped.
                if (!StringUtil.isBlank(apiResponse.data)) {
                    JSONArray array = new JSONArray(apiResponse.data);
                    final int length = array.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++) {
                        WbMsgPrivateMsgItemDO message = gson.fromJson(array.getString(i),
                                WbMsgPrivateMsgItemDO.class);
                        if (message != null) {
                            // Message bodies come back encoded with the same scheme
                            // SendPrivateMsgActivity uses to encode them before sending.
                            message.content = StringUtil.decodeBase64Utf16(message.content);
                            messages.add(message);
                        }
                    }
                }
            }

        } catch (Throwable t) {
            WBLog.logException(t);
            // A partly built list is dropped, so callers never see a half-parsed page.
            messages = null;
        }

        return messages;
    }

    @Override
    public ListResponse fetchList(int offset, int limit) {
        // 根据offset计算pageIndex
        this.pageIndex = offset / limit;
        // Integer division truncates: offset 40 with limit 20 gives page 2, offset 30 gives page
        // 1, and limit must not be zero.
        this.pageSize = limit;
        // The request runs synchronously on the calling thread.
        byte[] resBytes = connector.request(getUrl(), getBody());
        return toListResponse(resBytes, offset, false);
    }

    @Override
    public ListResponse fetchCache(int offset, int limit) {
        // No cached page is provided.
        return null;
    }

    private ListResponse toListResponse(byte[] resBytes, int offset, boolean isCache) {
        ListResponse response = null;
        List<WbMsgPrivateMsgItemDO> messages = parseMessages(resBytes);
        // A null parse result becomes the default response from BaseBusiness; otherwise the page
        // is returned as successful, even when it is empty.
        if (messages == null) {
            response = getDefaultResponse();
        } else {
            response = new ListResponse();
            response.success = true;
            response.items = messages;
        }
        return response;
    }

}
