package com.dratevik.wildbirds.modules.user.ugc.forest.category.teaching;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.user.ugc.category.WbMsgGetCategoryItemListByIdReq;
import com.dratevik.wildbirds.modules.home.RecommendBusiness;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;

import java.util.List;

/**
 * Loads one page of teaching content (news and videos) for a category id as ContentUIItems.
 * No cache.
 */
public class CategoryListTeachingBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_teaching_list_by_id";
    private static final String API_VERSION = "1.0.0";

    private int pageIndex;
    private int pageSize;
    private long categoryId;

    public CategoryListTeachingBusiness(long categoryId) {
        this.categoryId = categoryId;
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
        Gson gson = new Gson();
        WbMsgGetCategoryItemListByIdReq req = new WbMsgGetCategoryItemListByIdReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;
        req.categoryId = categoryId;
        WBApiRequest wreq = new WBApiRequest();
        wreq.apiName = getApiPath();
        wreq.version = getMethodName();
        wreq.data = gson.toJson(req);
        return gson.toJson(wreq);
    }

    @Override
    public Object parseResponse(byte[] response) {
        return new RecommendBusiness().parseItems(response, true);
    }

    @Override
    public ListResponse fetchList(int index, int count) {
        pageIndex = index / count;
        pageSize = count;
        List<ContentUIItem> items = new RecommendBusiness().parseItems(connector.request(getUrl(), getBody()), true);
        if (items == null) {
            return getDefaultResponse();
        }
        return new ListResponse(true, items);
    }

    @Override
    public ListResponse fetchCache(int index, int count) {
        return null;
    }
}
