/*
 * Fetches pages of flash-sale items for the list data logic. fetchList stores the page index and
 * size in fields that buildParams reads, then sends getUrl and getBody through connector. The
 * response bytes are parsed into FlashItems and wrapped in a ListResponse. When parsing yields
 * null, the base class's default response is returned instead.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.goods.flash.WbMsgFlashItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FlashListBusiness extends BaseBusiness implements
        IListLogic {

    /**
     * Written by fetchList and read by buildParams, so these fields carry the paging state between
     * the two calls on the same instance.
     */
    private int pageIndex;
    private int pageSize;
    private static final String API_NAME = "wb_api_get_second_item_list";
    private static final String API_VERSION = "1.0.0";

    @Override
    public Object parseResponse(byte[] data) {
        return parseItems(data);
    }

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    @Override
    protected String buildParams() {
        // The body is JSON nested in JSON: the paging request is serialised to a string, placed as
        // the data field of an outer WBApiRequest, and that outer object is serialised as the
        // whole body.
        Gson gson = new Gson();
        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        WBApiRequest request = new WBApiRequest();
        request.apiName = this.getApiPath();
        // The version is taken from getMethodName, which returns API_VERSION.
        request.version = this.getMethodName();
        request.data = gson.toJson(req);
        return gson.toJson(request);
    }

    /**
     * Returns null when the response is not a success or when any step throws. A successful empty
     * array gives an empty list. A failure part-way through discards the items already parsed
     * rather than returning them.
     */
    public List<FlashItem> parseItems(byte[] data) {
        List<FlashItem> items = null;
        try {
            WBApiResponse resp = new WBApiResponse(data);
            if (resp.isSuccess()) {
                items = new ArrayList<FlashItem>();
                JSONArray array = new JSONArray(resp.data);
                int length = array.length();
                Gson gson = new Gson();
                for (int i = 0; i < length; i++) {
                    // Each array element is read as a string and decoded on its own into
                    // WbMsgFlashItemDO, then wrapped as a FlashItem.
                    String jsonObject = array.getString(i);
                    WbMsgFlashItemDO obj = gson.fromJson(
                            jsonObject, WbMsgFlashItemDO.class);
                    FlashItem wbMsgItem = new FlashItem(obj);
                    items.add(wbMsgItem);
                }
            }
        } catch (Throwable t) {
            WBLog.logException(t);
            items = null;
        }
        return items;
    }

    @Override
    public ListResponse fetchList(int offset, int size) {
        // Integer division turns the offset into a zero-based page: offset 40 and offset 45 with
        // size 20 both give page 2. A size of 0 throws ArithmeticException.
        this.pageIndex = offset / size;
        this.pageSize = size;
        byte[] data = connector.request(getUrl(), getBody());
        return buildListResponse(data, offset);
    }

    @Override
    public ListResponse fetchCache(int offset, int size) {
        // No cache is kept, so this always returns null.
        return null;
    }

    private ListResponse buildListResponse(byte[] data, int offset) {

        // 1. 解析数据
        List<FlashItem> items = parseItems(data);
        ListResponse response;

        // Null from parsing stands for a failed or unsuccessful response, and it is answered with
        // the base class's default response rather than an empty success.
        if (items == null) {
            return getDefaultResponse();
        } else {
            response = new ListResponse();
            response.success = true;
            response.items = items;
            return response;
        }

    }

}
