/*
 * Loads pages of goods items for one category for a paged list. fetchList turns start and step
 * into a page index and page size, stores them in fields, sends the body that buildParams builds
 * from those fields, and hands the bytes to buildResponse. parseGoodsItems wraps every non-null
 * server entry as a GoodsItem and does not filter by type. A null parse result marks failure and
 * becomes the default response. An empty list is treated as success.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.geekugc;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.category.WbMsgGetCategoryItemListByIdReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategoryListGeekUgcBusiness extends BaseBusiness implements WBListDataLogic.IListLogic{


    /**
     * The API name and version are returned by getApiPath and getMethodName, and buildParams
     * copies them into the request envelope.
     */
    private final static String apiName = "wb_api_get_ugcitem_good_list";
    private final static String apiVersion = "1.0.0";
    private long categoryId;

    //分页大小
    private int pageSize;

    @Override
    public Object parseResponse(byte[] response) {
        return parseGoodsItems(response);
    }

    /**
     * Written by fetchList before each request; buildParams reads it together with pageSize.
     */
    private int pageIndex;

    public CategoryListGeekUgcBusiness(long categoryId) {
        super();
        this.categoryId = categoryId;
    }

    @Override
    protected String getApiPath() {
        return apiName;
    }

    @Override
    protected String getMethodName() {
        return apiVersion;
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgGetCategoryItemListByIdReq req = new WbMsgGetCategoryItemListByIdReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        req.categoryId = this.categoryId;
        WBApiRequest wbReq = new WBApiRequest();
        wbReq.apiName = getApiPath();
        wbReq.version = getMethodName();
        // The request is encoded as a JSON string inside the envelope's data field, and the
        // envelope is then serialized as the body.
        wbReq.data = gson.toJson(req);
        String body = gson.toJson(wbReq);
        return body;
    }

    public List<GoodsItem> parseGoodsItems(byte[] response){
        List<GoodsItem> items = null;
        try {
            WBApiResponse wbResp = new WBApiResponse(response);
            // An unsuccessful response leaves items null; a successful one with blank data gives
            // an empty list.
            if (wbResp.isSuccess()) {
                items = new ArrayList<GoodsItem>();
                if(!StringUtil.isBlank(wbResp.data)) {
                    JSONArray array = new JSONArray(wbResp.data);
                    Gson gson = new Gson();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        WbMsgCommonItemDO item = gson.fromJson(array.getString(i),
                                WbMsgCommonItemDO.class);
                        // Every non-null entry becomes a GoodsItem whatever its type field holds.
                        if (item != null) {
                            GoodsItem uiItem = new GoodsItem(item);
                            items.add(uiItem);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            // An error midway discards the entries parsed so far.
            items = null;
        }
        return items;
    }

    @Override
    public ListResponse fetchList(int start, int step) {
        // Start 60 with step 20 requests page 3 of size 20. A start that is not a multiple of step
        // rounds down, and a step of 0 throws ArithmeticException.
        this.pageIndex = start / step;
        this.pageSize = step;
        byte[] response = connector.request(getUrl(), getBody());

        return buildResponse(response, start);
    }

    @Override
    public ListResponse fetchCache(int start, int step) {
        // Nothing is cached, so this always returns null.
        return null;
    }

    private ListResponse buildResponse(byte[] statusData, int pageIndex) {
        ListResponse longsR;
        List<GoodsItem> items = parseGoodsItems(statusData);
        // Null stands for a failed or unparseable response and is replaced by the base default
        // response.
        if (items == null) {
            longsR = getDefaultResponse();
        } else {
            longsR = new ListResponse();
            longsR.success = true;
            longsR.items = items;
        }
        return longsR;
    }

}
