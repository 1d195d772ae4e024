/*
 * Fetches and caches pages of KOL items for WBListDataLogic. fetchList turns an offset and count
 * into a page index and size, which buildParams wraps in a JSON WBApiRequest. The raw reply is
 * parsed by parseKolList, and only the first page's raw bytes are written to local storage.
 * fetchCache reads that stored copy back through the same parsing path. A reply that fails to
 * parse or reports failure falls back to getDefaultResponse.
 */
package com.dratevik.wildbirds.modules.user.kol;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.KolItem;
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

public class KolListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
    private static final String API_NAME = "wb_api_get_kol_list";
    private static final String API_VERSION = "1.0.0";

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    private int pageIndex;
    private int pageSize;

    /**
     * This version string fills WBApiRequest.version in buildParams.
     */
    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    /**
     * Reads pageIndex and pageSize, so fetchList must set them before the request body is built.
     * The request data is itself a JSON string nested inside the outer JSON object.
     */
    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        // 构造参数
        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;

        // 包装
        WBApiRequest apiRequest = new WBApiRequest();
        apiRequest.apiName = getApiPath();
        apiRequest.version = getMethodName();
        apiRequest.data = gson.toJson(req);

        return gson.toJson(apiRequest);
    }

    @Override
    public Object parseResponse(byte[] data) {
        return parseKolList(data);
    }


    /**
     * Returns null when the response is not successful or anything throws, and an empty list when
     * a successful response has blank data. Each array element is parsed again from its string
     * form. Only items of type 7 are kept, so a page of 20 entries can yield fewer.
     */
    public List<KolItem> parseKolList(byte[] data) {
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (response.isSuccess()) {
                List<KolItem> result = new ArrayList<KolItem>();
                if (!StringUtil.isBlank(response.data)) {
                    Gson gson = new Gson();
                    JSONArray array = new JSONArray(response.data);
                    int count = array.length();
                    for (int i = 0; i < count; ++i) {
                        WbMsgCommonItemDO itemDO = gson.fromJson(array.getString(i),
                                WbMsgCommonItemDO.class);
                        if (itemDO != null && itemDO.type == 7) {
                            KolItem item = new KolItem(itemDO);
                            result.add(item);
                        }
                    }
                }
                return result;
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
        return null;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchList(int from, int count) {
        // An offset of 40 with a count of 20 gives page 2. The count must not be zero.
        pageIndex = from / count;
        pageSize = count;
        byte[] result = connector.request(
                getUrl(),
                getBody());
        // from == 0 marks the first page, the only one whose raw bytes are cached.
        return buildResponse(result, from, from == 0);
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchCache(int from, int count) {
        // Missing or empty bytes yield null rather than a default response.
        byte[] optJson = IOUtils.getBytes(cacheKey(from));
        if (optJson != null && optJson.length != 0) {
            return buildResponse(optJson, from, false);
        }
        return null;
    }

    private String cacheKey(int from) {
        return "kol_list_data_" + from;
    }

    /**
     * Caching happens only after parsing succeeds, so a failed reply never overwrites the stored
     * page.
     */
    private WBListDataLogic.IListLogic.ListResponse buildResponse(byte[] result, int from, boolean needCache) {
        List<KolItem> data = parseKolList(result);
        if (data != null) {
            if (needCache) { // 首页，缓存原始数据
                IOUtils.putBytes(cacheKey(from), result);
            }
            ListResponse listResponse = new ListResponse();
            listResponse.success = true;
            listResponse.items = data;
            return listResponse;
        }
        ListResponse defaultResp = getDefaultResponse();
        return defaultResp;
    }
}
