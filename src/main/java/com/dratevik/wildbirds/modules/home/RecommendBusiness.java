/*
 * Loads pages of the home recommendation feed, from the wb_api_get_recommend_list API or from
 * local cache, and turns them into ContentUIItem rows for the list. fetchList derives pageIndex
 * and pageSize from offset and limit, and buildParams wraps them in a JSON request. handleResponse
 * parses the reply and saves the raw bytes as cache only for the first page. parseItems filters
 * and converts each entry, while isDuplicate keeps item keys per page in pageKeyHistory so that an
 * item repeated from the previous page is dropped. pageIndex and pageKeyHistory are state shared
 * across these calls.
 */
package com.dratevik.wildbirds.modules.home;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.RecommendFlashItem;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.datatype.WebItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RecommendBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_recommend_list";
    private static final String API_VERSION = "3.5.0";

    /**
     * Set by fetchList and read by buildParams, parseItems and isDuplicate.
     */
    private int pageIndex;
    private int pageSize;

    //key: page index
    //value: keys of the items shown on that page
    private Map<String,List<String>> pageKeyHistory = new HashMap<String,List<String>>();

    public List<ContentUIItem> parseStub(byte[] data){
        return null;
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
     * The paging request is serialized to JSON and embedded as a string in the data field of the
     * outer request, which is then serialized again; the version field is filled from
     * getMethodName, which returns API_VERSION.
     */
    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = getApiPath();
        apiRequest.version = getMethodName();
        apiRequest.data = gson.toJson(req);
        return gson.toJson(apiRequest);
    }

    @Override
    public ListResponse fetchList(int offset, int limit) {
        // The page number is offset divided by limit with whole pages: offset 40 with limit 20
        // gives page 2. Limit must not be zero, or the division throws.
        pageIndex = offset / limit;
        pageSize = limit;
        String url = getUrl();
        byte[] params = getBody();
        byte[] result = connector.request(url,params);
        // Only the first page (offset 0) asks handleResponse to write the reply to cache, and
        // network data is never treated as old data, so duplicate filtering stays active.
        return handleResponse(result,offset,offset == 0,false);
    }

    @Override
    public ListResponse fetchCache(int offset, int limit) {
        // Cached bytes are stored per offset under cacheKey; a missing or empty entry returns null
        // rather than a default response.
        byte[] result = IOUtils.getBytes(cacheKey(offset));
        if (result == null || result.length == 0){
            return null;
        }
        return handleResponse(result,offset,false,true);
    }

    /**
     * The cache flag means the data should be written to the cache, and it is acted on only after
     * a successful parse, so a failed reply or an error reply never replaces stored data. A null
     * parse result falls back to getDefaultResponse.
     */
    private ListResponse handleResponse(byte[] data, int offset, boolean cache, boolean isOldData){
        ListResponse response = null;
        List<ContentUIItem> list = parseItems(data,isOldData);
        if (list == null){
            response = getDefaultResponse();
        } else {
            if (cache) {
                IOUtils.putBytes(cacheKey(offset), data);
            }
            response = new ListResponse();
            response.success = true;
            response.items = list;
        }
        return response;
    }

    /**
     * Returns null when the API reports failure or when anything throws, and an empty list when
     * the data field is blank. A network load of page 0 clears pageKeyHistory before any entry is
     * checked.
     */
    public List<ContentUIItem> parseItems(byte[] data, boolean isOldData){
        List<ContentUIItem> items = null;
        try{
            WBApiResponse apiResponse = new WBApiResponse(data);
            if (!apiResponse.isSuccess()){
                return null;
            }
            items = new ArrayList<ContentUIItem>();
            if (!isOldData && pageIndex == 0){
                pageKeyHistory.clear();
            }
            String value = apiResponse.data;
            if (StringUtil.isBlank(value)){
                return items;
            }
            JSONArray a = new JSONArray(value);
            int cnt = a.length();
            int i = 0;
            Gson gson = new Gson();
            for (; i < cnt; i++){
                String itemStr = a.getString(i);
                WbMsgCommonItemDO itemDO = gson.fromJson(itemStr,WbMsgCommonItemDO.class);
                // Entries are skipped when they parse to null, when typeId is negative, or when
                // they are user-generated information items (isUgc 1 with type 1).
                if (itemDO == null || itemDO.typeId < 0){
                    continue;
                }
                if (itemDO.isUgc == 1 && itemDO.type == 1){
                    continue;
                }
                // The duplicate check runs before the type check, so an entry of an unsupported
                // type still has its key recorded.
                if (isDuplicate(itemDO.isUgc,itemDO.type,itemDO.typeId,isOldData)){
                    continue;
                }
                ContentUIItem item = new ContentUIItem();
                if (itemDO.type == 0){
                    GoodsItem goodsItem = new GoodsItem(itemDO);
                    item.type = 0;
                    item.goodsItem = goodsItem;
                } else if (itemDO.type == 1){
                    InformationItem infomationItem = new InformationItem(itemDO);
                    item.type = 1;
                    item.informationItem = infomationItem;
                } else if (itemDO.type == 2){
                    TopicItem topicItem = new TopicItem(itemDO);
                    item.type = 2;
                    item.topicItem = topicItem;
                } else if (itemDO.type == 3){
                    WebItem webItem = new WebItem(itemDO);
                    item.type = 3;
                    item.webItem = webItem;
                } else if (itemDO.type == 4){
                    VideoItem videoItem = new VideoItem(itemDO);
                    item.type = 4;
                    item.videoItem = videoItem;
                } else if (itemDO.type == 5){
                    TalkItem talkItem = new TalkItem(itemDO);
                    item.type = 5;
                    item.talkItem = talkItem;
                } else if (itemDO.type == 6){
                    RecommendFlashItem flashItem = new RecommendFlashItem(itemDO);
                    item.type = 6;
                    item.recommendFlashItem = flashItem;
                } else {
                    if (itemDO.type != 8){
                        continue;
                    }
                    VideoItem videoItem = new VideoItem(itemDO);
                    item.type = 8;
                    item.videoItem = videoItem;
                }

               items.add(item);
            }

        } catch (Throwable e) {
            items = null;
            WBLog.logException(e);
        }
        return items;
    }

    @Override
    public Object parseResponse(byte[] data) {
        return parseStub(data);
    }

    private String cacheKey(int offset){
        return "home_page_data_" + offset;
    }

    /**
     * The key is the three values joined with no separator: isUgc 0, type 4 and typeId 123 give
     * "04123".
     */
    private String itemKey(int isUgc, int type, long typeId){
        StringBuffer sb = new StringBuffer();
        sb.append(isUgc);
        sb.append(type);
        sb.append(typeId);
        return sb.toString();
    }

    // Returns whether the item was already shown on the previous page; otherwise records it for the current page.
    private boolean isDuplicate(int isUgc, int type ,long typeId, boolean isOldData){
        // Loading old data from cache resets the whole history and never filters anything out.
        if (isOldData){
            pageKeyHistory.clear();
            return false;
        }
        boolean isDuplicate = false;
        String itemKey = itemKey(isUgc, type, typeId);
        // Page 0 never reports duplicates; its keys are collected into the page-0 list, which a
        // fresh page-0 fetch starts empty, and every other page's history is dropped.
        if (pageIndex == 0){
            List<String> itemKeys = pageKeyHistory.get(String.valueOf(pageIndex));
            if (itemKeys == null){
                itemKeys = new ArrayList<String>();
            }
            itemKeys.add(itemKey);
            pageKeyHistory.clear();
            pageKeyHistory.put(String.valueOf(pageIndex), itemKeys);
            return false;
        }

        // Keys on page n are checked only against page n-1, since older pages have been removed by
        // the time page n is parsed.
        List<String> previousList = pageKeyHistory.get(String.valueOf(pageIndex - 1));
        if (previousList != null && previousList.size() > 0){
            for (String s : previousList){
                if (itemKey.equals(s)){
                    isDuplicate = true;
                    break;
                }
            }
        }

        // Duplicates are not recorded, so page n+1 is checked only against the items that page n
        // actually kept.
        if (!isDuplicate){
            List<String> currentList = pageKeyHistory.get(String.valueOf(pageIndex));
            if (currentList == null){
                currentList = new ArrayList<String>();
                pageKeyHistory.put(String.valueOf(pageIndex),currentList);
            }
            currentList.add(itemKey);
        }

        // Removing page n-2 keeps at most pages n-1 and n in the map.
        String previousPageIndexPreviousKey = String.valueOf(pageIndex - 2);
        if (pageKeyHistory.containsKey(previousPageIndexPreviousKey)){
            pageKeyHistory.remove(previousPageIndexPreviousKey);
        }

        return isDuplicate;
    }
}
