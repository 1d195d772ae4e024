/*
 * Loads pages of goods items for one category id for the list framework. fetchList turns the
 * framework's index and count into page fields, and buildParams sends them together with the fixed
 * category id. parseItems reads the reply's data as a JSON array and decodes each element with
 * Gson into a WbMsgCommonItemDO wrapped as a GoodsItem. parseResponse runs the same parser.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.item;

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

/**
 * Loads one page of goods items for a category id, one GoodsItem per row. No cache.
 */
public class CategoryListItemBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_item_list_by_id";
    private static final String API_VERSION = "1.0.0";

    private int pageIndex;
    private int pageSize;
    /**
     * Set in the constructor only, so one instance always pages through one category.
     */
    private long categoryId;

    public CategoryListItemBusiness(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    @Override
    protected String getMethodName() {
        // Returns the version string; buildParams writes it into wreq.version.
        return API_VERSION;
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgGetCategoryItemListByIdReq req = new WbMsgGetCategoryItemListByIdReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        req.categoryId = categoryId;
        WBApiRequest wreq = new WBApiRequest();
        wreq.apiName = getApiPath();
        wreq.version = getMethodName();
        // The inner request is JSON-encoded into the data string, then the wrapper is encoded
        // again.
        wreq.data = gson.toJson(req);
        return gson.toJson(wreq);
    }

    @Override
    public Object parseResponse(byte[] response) {
        return parseItems(response);
    }

    /**
     * Null on failure, an empty list for blank data.
     */
    public List<GoodsItem> parseItems(byte[] response) {
        List<GoodsItem> items = null;
        try {
            WBApiResponse wresp = new WBApiResponse(response);
            // items is only created in this branch, so an unsuccessful response falls through and
            // returns null.
            if (wresp.isSuccess()) {
                items = new ArrayList<GoodsItem>();
                // Returns early so that blank data skips the JSON parse.
                if (StringUtil.isBlank(wresp.data)) {
                    return items;
                }
                JSONArray jarray = new JSONArray(wresp.data);
                Gson gson = new Gson();
                for (int i = 0; i < jarray.length(); ++i) {
                    // getString gives each element's text for Gson to parse; elements that decode
                    // to null are skipped, so the list can be shorter than the array.
                    WbMsgCommonItemDO itemDO = gson.fromJson(jarray.getString(i), WbMsgCommonItemDO.class);
                    if (itemDO != null) {
                        items.add(new GoodsItem(itemDO));
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            // A partly filled list is dropped: one bad element makes the whole page null.
            items = null;
        }
        return items;
    }

    @Override
    public ListResponse fetchList(int index, int count) {
        // Integer division: index 45 with count 15 gives page 3, and index 50 also gives page 3. A
        // count of 0 throws ArithmeticException.
        pageIndex = index / count;
        pageSize = count;
        List<GoodsItem> items = parseItems(connector.request(getUrl(), getBody()));
        if (items == null) {
            // Null means failure, and the framework's default response is returned instead.
            return getDefaultResponse();
        }
        return new ListResponse(true, items);
    }

    @Override
    public ListResponse fetchCache(int index, int count) {
        // Nothing is cached, so the cache path yields null for every index.
        return null;
    }
}
