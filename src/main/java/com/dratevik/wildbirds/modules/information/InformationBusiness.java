/*
 * Loads pages of information items for a list from a remote API and from a local byte cache.
 * fetchList turns the start offset into a page index, stores it with the page size in fields that
 * buildParams reads, sends the request through the inherited connector and passes the bytes to
 * handleResponse; fetchCache feeds stored bytes through the same path. parseItems turns the data
 * array of a successful API response into InformationItem objects, and handleResponse wraps them
 * in a ListResponse or falls back to the default response.
 */
package com.dratevik.wildbirds.modules.information;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InformationBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String TAG = "InformationBusiness";
    private int pageIndex;
    private int pageSize;

    private static final String API_NAME = "wb_api_get_information_list";
    private static final String API_VERSION = "1.0.0";

    private boolean sampleLoaded = false;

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

        // The page request is serialized to JSON and embedded as a string in the outer request's
        // data field, so the body is JSON holding an escaped JSON string.
        Gson gson = new Gson();
        WbMsgListReq reqDO = new WbMsgListReq();
        reqDO.pageIndex = pageIndex;
        reqDO.pageSize = pageSize;

        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = API_NAME;
        apiRequest.version = API_VERSION;
        apiRequest.data = gson.toJson(reqDO);

        return gson.toJson(apiRequest);
    }

    @Override
    public Object parseResponse(byte[] bytes) {
        return parseItems(bytes);
    }

    /**
     * Returns null when the response is not a success or anything throws, and an empty list when a
     * successful response has an empty data array.
     */
    public List<InformationItem> parseItems(byte[] bytes) {
        List<InformationItem> items = null;

        try {
            WBApiResponse response = new WBApiResponse(bytes);

            if (response.isSuccess()) {

                Gson gson = new Gson();
                items = new ArrayList<InformationItem>();
                // response.data must be JSON array text; any parse failure lands in the catch and
                // discards the whole page.
                final JSONArray array = new JSONArray(response.data);
                WbMsgCommonItemDO tmp;
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    tmp = gson.fromJson(array.getString(i), WbMsgCommonItemDO.class);
                    // Elements that deserialize to null or carry a negative typeId are dropped
                    // instead of failing the page.
                    if (tmp != null && tmp.typeId >= 0l) {
                        items.add(new InformationItem(tmp));
                    }
                }

            }
        } catch (Throwable e) {
            WBLog.logException(e);
            items = null;
        }

        return items;
    }

    @Override
    public ListResponse fetchList(int startOffset, int pageSize) {
        // Integer division rounds down, e.g. offset 45 with page size 20 gives page 2, and a page
        // size of 0 throws ArithmeticException; both fields must be set before the request is
        // built.
        this.pageIndex = startOffset / pageSize;
        this.pageSize = pageSize;

        byte[] response = connector.request(getUrl(), getBody());
        // Only the first page, offset 0, is written to the cache.
        return handleResponse(response, startOffset, startOffset == 0);
    }

    @Override
    public ListResponse fetchCache(int startOffset, int pageSize) {
        // Nothing is written back here, and a missing or empty entry returns null rather than a
        // response.
        byte[] data = IOUtils.getBytes(cacheKey(startOffset));
        if (data == null || data.length == 0) {
            return null;
        }

        return handleResponse(data, startOffset, false);
    }

    // Parses the response and, when asked to, stores the raw bytes as the page cache
    private ListResponse handleResponse(byte[] rspData, int startOffset, boolean cache) {
        ListResponse response;
        List<InformationItem> infoItems = parseItems(rspData);
        // A null parse result, from an error or a failed response, maps to the inherited default
        // response and skips caching, so a failed response never overwrites a stored page.
        if (infoItems == null) {
            response = getDefaultResponse();
        } else {
            if (cache) {
                IOUtils.putBytes(cacheKey(startOffset), rspData);
            }
            response = new ListResponse();
            response.success = true;
            response.items = infoItems;
        }

        return response;
    }

    /**
     * Each start offset gets its own key, e.g. offset 0 gives infomation_page_data_0.
     */
    private String cacheKey(int startOffset) {
        return "infomation_page_data_" + startOffset;
    }

    private List<InformationItem> createSampleItems() {
        List<InformationItem> items = new ArrayList<InformationItem>();
        if (!sampleLoaded) {
            sampleLoaded = true;
            for (int i = 0; i < 10; i++) {
                InformationItem item = new InformationItem();
                item.typeId = i;
                item.coverPicUrl = "http://192.168.0.111:8080/pic/test.jpg";
                item.facePicUrl = "http://192.168.0.111:8080/pic/avatar.jpg";
                item.title = "如何选择一款适合自己的包包" + i;
                item.author = "Maria Holm";
                item.modifiedDate = "2015-07-10";
                item.introduction = "选择一款适合自己的包包并非一件容易事，野外专家Maria Holm将帮助你做出正确的选择";
                items.add(item);
            }
        }

        return items;
    }
}
