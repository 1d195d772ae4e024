/*
 * Fetches one page of videos for a category from the API and turns the reply into list items.
 * fetchList converts the start offset and limit into the pageIndex and pageSize fields, which
 * buildParams reads when it builds the request, so they must be set first. The raw reply bytes go
 * through parseVideoList into a ListResponse. A failed request or parse yields the default
 * response instead of an exception. No cache is offered.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.video;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.VideoItem;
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
 * desc :   分类视频列表
 */
public class CategoryListVideoBusiness extends BaseBusiness implements WBListDataLogic.IListLogic{
	/**
	 * api请求版本号
	 */
	private static final String API_VERSION = "1.0.0";
    /**
     * apiName
     */
    private static final String API_NAME = "wb_api_get_video_list_by_id";
    /**
     * 分类id
     */
    private long categoryId;

    /**
     * 构造函数
     * @param categoryId
     */
    public CategoryListVideoBusiness(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * 页码
     */
    private int pageIndex;
    private int pageSize;

	@Override
    protected String getApiPath() {
		return API_NAME;
	}

    @Override
	protected String getMethodName() {
		// Supplies the API version string, which buildParams writes into the request's version
		// field.
		return API_VERSION;
	}

	@Override
    protected String buildParams() {
		// The inner request is serialized to JSON and then stored as a string in the outer
		// request's data field, so the page fields end up as escaped JSON inside the body.
		Gson gson = new Gson();
        WbMsgGetCategoryItemListByIdReq request = new WbMsgGetCategoryItemListByIdReq();
        request.pageIndex = this.pageIndex;
        request.pageSize = this.pageSize;
        request.categoryId = this.categoryId;
		WBApiRequest wbReq = new WBApiRequest();
		wbReq.apiName = getApiPath();
		wbReq.version = getMethodName();
		wbReq.data = gson.toJson(request);
		return gson.toJson(wbReq);
	}


    /**
     * desc : 解析视频列表
     * @param responseBody
     * @return
     */
    public List<VideoItem> parseVideoList(byte[] responseBody) {
        // Returns null when the response is unsuccessful or an exception occurs, and an empty list
        // when the call succeeds with blank data.
        List<VideoItem> list = null;
        try {
            WBApiResponse response = new WBApiResponse(responseBody);
            if (response.isSuccess()) {
                list = new ArrayList<VideoItem>();
                if (!StringUtil.isBlank(response.data)) {
                    JSONArray jsArray  = new JSONArray(response.data);
                    int total = jsArray.length();
                    Gson gson = new Gson();
                    for (int i = 0; i< total; ++i ) {
                        // Each array element is read as JSON text and mapped by Gson; an element
                        // that maps to null is skipped.
                        String json = jsArray.getString(i);
                        WbMsgCommonItemDO vo = gson.fromJson(json, WbMsgCommonItemDO.class);
                        if (null != vo) {
                            list.add(new VideoItem(vo));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            WBLog.logException(t);
            // Drops any items already parsed, so a single bad element fails the whole page.
            list = null;
        }
        return list;
    }

    @Override
    public Object parseResponse(byte[] responseBody) {
        return parseVideoList(responseBody);
    }

    @Override
    public ListResponse fetchList(int start, int limit) {
        // Integer division: start 40 with limit 20 gives page 2, and start 30 gives page 1. A
        // limit of 0 throws an ArithmeticException.
        this.pageIndex = start / limit;
        this.pageSize = limit;
        byte[] data = connector.request(getUrl(), getBody());
        return buildListResponse(data, start);
    }

    @Override
    public ListResponse fetchCache(int start, int limit) {
        // Null signals that no cached page exists.
        return null;
    }

    private ListResponse buildListResponse(byte[] data, int start) {
        List<VideoItem > items;
        items = parseVideoList(data);
        // Null covers both an unsuccessful response and a parse failure.
        if (null == items) {
            return getDefaultResponse();
        }
        ListResponse response = new ListResponse();
        // An empty list still counts as success.
        response.success = true;
        response.items = items;
        return response;
    }
}
