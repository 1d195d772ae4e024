/*
 * Fetches pages of UGC items for one sort order and turns each page into `ContentUIItem` goods
 * entries. `fetchList` derives `pageIndex` and `pageSize` from the offset and count, and
 * `buildParams` writes them into the request. `parseItems` parses the responses, and the first
 * page is also saved under a per-offset key that `fetchCache` reads back. `pageIndex` and
 * `pageKeyHistory` persist across calls to drop items already seen on the previous page, so the
 * results depend on pages being fetched in order from 0.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.BiserialGoodsUiItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UgcBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_ugcitem_list";
    private static final String API_VERSION = "1.0.0";
    private int pageIndex;
    private int sortFlag;
    private int pageSize;
    /**
     * Item keys seen so far, stored per page with the page number as a string key.
     * `checkDuplicate` keeps at most the previous page and the current one.
     */
    private Map<String, List<String>> pageKeyHistory = new HashMap<>();

    public UgcBusiness(int sortFlag) {
        this.sortFlag = sortFlag;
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
        // The inner request is serialised first and stored as a string in `data`, so the outer
        // JSON carries it as an escaped string, not a nested object.
        Gson gson = new Gson();
        WbMsgUgcReq reqItem = new WbMsgUgcReq();
        reqItem.sortFlag = sortFlag;
        reqItem.pageIndex = pageIndex;
        reqItem.pageSize = pageSize;
        // wrap the request for the WB API
        WBApiRequest req = new WBApiRequest();
        req.apiName = API_NAME;
        req.version = API_VERSION;
        req.data = gson.toJson(reqItem);
        return gson.toJson(req);
    }

    public List<BiserialGoodsUiItem> parseGoodsList(byte[] bytes) {
        return null;
    }

    @Override
    public Object parseResponse(byte[] bytes) {
        return parseGoodsList(bytes);
    }

    @Override
    public ListResponse fetchList(int offset, int count) {
        // `count` must be non-zero. Integer division maps offset 40 with count 20 to `pageIndex`
        // 2, and an offset that is not a multiple of `count` rounds down. Only offset 0 is written
        // to the cache.
        pageIndex = offset / count;
        pageSize = count;
        byte[] bytes = connector.request(getUrl(), getBody());
        return buildResponse(bytes, offset, offset == 0, false);
    }

    @Override
    public ListResponse fetchCache(int offset, int count) {
        // A missing or empty cache entry returns null rather than the default response. Cached
        // pages are parsed with filtering reset.
        byte[] bytes = IOUtils.getBytes(getCacheKey(offset));
        return bytes == null || bytes.length == 0 ? null : buildResponse(bytes, offset, false, true);
    }

    private ListResponse buildResponse(byte[] bytes, int offset, boolean saveCache, boolean fromCache) {
        List<ContentUIItem> items = parseItems(bytes, fromCache);
        ListResponse response;
        // A null list means the response failed or could not be parsed. The page then becomes the
        // default response and nothing is cached.
        if (items == null) {
            response = getDefaultResponse();
        } else {
            if (saveCache) {
                IOUtils.putBytes(getCacheKey(offset), bytes);
            }
            response = new ListResponse();
            response.success = true;
            response.items = items;
        }
        return response;
    }

    public List<ContentUIItem> parseItems(byte[] bytes, boolean filter) {
        List<ContentUIItem> items = null;
        try {
            WBApiResponse response = new WBApiResponse(bytes);
            if (!response.isSuccess()) {
                return null;
            }
            items = new ArrayList<>();
            // A fresh first page discards all duplicate history before its items are recorded.
            if (pageIndex == 0) {
                pageKeyHistory.clear();
            }
            if (!StringUtil.isBlank(response.data)) {
                JSONArray jsonArray = new JSONArray(response.data);
                Gson gson = new Gson();
                int count = jsonArray.length();
                for (int j = 0; j < count; j++) {
                    String json = jsonArray.getString(j);
                    WbMsgCommonItemDO uiItem = gson.fromJson(json, WbMsgCommonItemDO.class);
                    // The duplicate check runs before the `typeId` test, so an item whose `typeId`
                    // is 0 or less is still recorded in the history even though it is not added.
                    // Kept items are always wrapped as type 0 goods entries.
                    if (uiItem != null && !checkDuplicate(uiItem.isUgc, uiItem.type, uiItem.typeId, filter)) {
                        if (uiItem != null && uiItem.typeId > 0) {
                            ContentUIItem item = new ContentUIItem();
                            item.type = 0;
                            item.goodsItem = new GoodsItem(uiItem);
                            items.add(item);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any error while parsing drops the whole page, not just the failing element.
            WBLog.logException(e);
            items = null;
        }
        return items;
    }

    private String getCacheKey(int offset) {
        return "ugc_page_data_" + sortFlag + "_" + offset;
    }

    /**
     * Joins the three numbers as decimal text with no separator; for example 1, 0 and 42 give
     * "1042".
     */
    private String makeItemKey(int type, int bidSellingType, long id) {
        return "" + type + bidSellingType + id;
    }

    // remembers item keys per page and reports items already seen on the previous page
    private boolean checkDuplicate(int type, int bidSellingType, long id, boolean reset) {
        // With `reset` true (cached input), the history is cleared and nothing counts as a
        // duplicate.
        if (reset) {
            pageKeyHistory.clear();
            return false;
        }
        String key = makeItemKey(type, bidSellingType, id);
        // On page 0 every key is recorded and none is a duplicate. The map is cut back to just the
        // page-0 list on each call.
        if (pageIndex == 0) {
            List<String> keys = pageKeyHistory.get(String.valueOf(0));
            pageKeyHistory.clear();
            if (keys == null) {
                keys = new ArrayList<>();
            }
            keys.add(key);
            pageKeyHistory.put(String.valueOf(0), keys);
            return false;
        } else {
            // On page n, a key is a duplicate only if page n-1's list holds it. For example, on
            // page 2 a key seen on page 1 returns true and is not added to page 2's list, while a
            // new key is added. Page n-2's list is then removed, so page 3 compares only against
            // page 2.
            List<String> keys = pageKeyHistory.get(String.valueOf(pageIndex - 1));
            boolean found = false;
            if (keys != null && !keys.isEmpty()) {
                for (String k : keys) {
                    if (key.equals(k)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                keys = pageKeyHistory.get(String.valueOf(pageIndex));
                if (keys == null) {
                    keys = new ArrayList<>();
                    pageKeyHistory.put(String.valueOf(pageIndex), keys);
                }
                keys.add(key);
            }
            if (pageKeyHistory.containsKey(String.valueOf(pageIndex - 2))) {
                pageKeyHistory.remove(String.valueOf(pageIndex - 2));
            }
            return found;
        }
    }
}
