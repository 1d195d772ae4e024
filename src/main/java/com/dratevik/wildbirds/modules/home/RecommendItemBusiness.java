/*
 * Loads the home recommendation list page by page for the list logic, either from the network or
 * from a local cache. fetchList turns offset and count into a page index and size, and buildParams
 * serializes those into the request. The raw bytes then go through buildResponse, which parses
 * them into UI items and caches first-page network responses. fetchCache sends stored bytes
 * through the same parsing without storing them again.
 */
package com.dratevik.wildbirds.modules.home;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.RecommendFlashItem;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 加载推荐宝贝列表
 */
public class RecommendItemBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_recommendItem_list";
    private static final String API_VERSION = "1.0.0";

    /**
     * Both paging fields are written by fetchList and read by buildParams, so a body built before
     * any fetchList sends page 0 with size 0.
     */
    private int pageIndex; // 页面索引从0开始
    private int pageSize;


    @Override
    public Object parseResponse(byte[] response) {
        return parseItems(response);
    }

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    /**
     * The paging request becomes a JSON string inside an outer JSON request that also names the
     * API and version, so the data is JSON-encoded twice.
     */
    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgListReq reqData = new WbMsgListReq();
        reqData.pageIndex = pageIndex;
        reqData.pageSize = pageSize;

        WBApiRequest request = new WBApiRequest();
        request.apiName = getApiPath();
        request.version = getMethodName();
        request.data = gson.toJson(reqData);

        return gson.toJson(request);
    }


    /**
     * Returns null when the response is not a success or fails to parse, and an empty list on
     * success with no data, so buildResponse can tell a failure from an empty page. Types 0, 2 and
     * 6 become goods, topic and flash entries. Null entries, negative typeIds and every other type
     * are dropped, so non-UGC type 1 entries also fall to the final else.
     */
    public List<ContentUIItem> parseItems(byte[] response) {
        List<ContentUIItem> items = null;

        try {
            WBApiResponse responseWrapper = new WBApiResponse(response);
            if (responseWrapper.isSuccess()) {
                items = new ArrayList<>();
                if (!StringUtil.isEmpty(responseWrapper.data)) {
                    JSONArray array = new JSONArray(responseWrapper.data);
                    int length = array.length();
                    Gson gson = new Gson();
                    WbMsgCommonItemDO commonItem;

                    for (int i = 0; i < length; i++) {
                        commonItem = gson.fromJson(array.getString(i), WbMsgCommonItemDO.class);

                        if (commonItem == null || commonItem.typeId < 0) { // 跳过无效数据
                            continue;
                        }

                        if (commonItem.isUgc == 1 && commonItem.type == 1) { // 跳过类型为1的UGC数据
                            continue;
                        }

                        ContentUIItem item = new ContentUIItem();

                        if (commonItem.type == 0) { // 宝贝
                            GoodsItem goodsItem = new GoodsItem(commonItem);
                            item.goodsItem = goodsItem;
                            item.type = 0;
                        } else if (commonItem.type == 2) { // 专题
                            TopicItem topicItem = new TopicItem(commonItem);
                            item.topicItem = topicItem;
                            item.type = 2;
                        } else if (commonItem.type == 6) { // 限时活动
                            RecommendFlashItem flashItem = new RecommendFlashItem(commonItem);

                            item.recommendFlashItem = flashItem;
                            item.type = 6;
                        } else { // 暂不支持
                            continue;
                        }

                        items.add(item);
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            // Items gathered before the failure are discarded, so a partly parsed page counts as a
            // failure rather than a short page.
            items = null;
        }

        return items;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchList(int offset, int count) {
        // Integer division: offset 40 with count 20 gives page 2, and offset 30 with count 20
        // gives page 1. A count of 0 throws ArithmeticException.
        pageIndex = offset / count;
        pageSize = count;

        byte[] response = connector.request(getUrl(), getBody());

        // Only offset 0 counts as the first page, so only that network response is cached.
        return buildResponse(response, offset, offset == 0, false);
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchCache(int offset, int count) {
        byte[] response = IOUtils.getBytes(getCacheKey(offset));
        // A missing or empty cache entry returns null, which is distinct from a parse failure,
        // since that yields the default response.
        if(response==null||response.length==0) {
            return null;
        }

        return buildResponse(response, offset, false, true);
    }

    /**
     * A null item list yields getDefaultResponse. Otherwise the result is a success with the
     * items, which may be empty. The cache keeps the raw bytes, not the items, so fetchCache
     * parses them again.
     */
    private WBListDataLogic.IListLogic.ListResponse buildResponse(byte[] data, int offset, boolean firstPage, boolean fromCache) {
        List<ContentUIItem> items = parseItems(data);
        WBListDataLogic.IListLogic.ListResponse response;

        if (items == null) {
            response = getDefaultResponse();
        } else {
            // 只缓存首页数据
            if (firstPage) {
                IOUtils.putBytes(getCacheKey(offset), data);
            }

            response = new WBListDataLogic.IListLogic.ListResponse();
            response.success = true;
            response.items = items;
        }

        return response;
    }

    private String getCacheKey(int offset) {
        // For example, offset 0 gives "recommend_item_page_data_0". That is the only key fetchList
        // ever writes, because only first pages are cached.
        return "recommend_item_page_data_" + offset;
    }
}
