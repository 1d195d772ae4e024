/*
 * Loads one page at a time of the videos under a single sliding label, for a WBListDataLogic list.
 * fetchList turns an offset and size into pageIndex and pageSize fields and then requests,
 * buildParams packs those fields and the label id into the request envelope, and parseVideoList
 * turns the response's JSON array into VideoItem objects. The page fields are shared state, so
 * they must be set before the request body is built. A failed parse gives the list logic a default
 * response.
 */
package com.dratevik.wildbirds.modules.video.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 *  滑动栏目对应的video list
 */
public class GetVideoListBySlidingLabelBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
    private final static String API_NAME    = "wb_api_get_video_list_by_slidinglabel";
    private final static String VERSION     = "1.0.0";

    /**
     * Written by fetchList and read by buildParams; both stay 0 until fetchList runs.
     */
    private int pageIndex;
    private int pageSize;
    private long id;

    @Override
    public Object parseResponse(byte[] response) {
        return parseVideoList(response);
    }


    public GetVideoListBySlidingLabelBusiness(long id) {
        this.id = id;
    }

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    /**
     * The version string is returned here, and buildParams copies it into request.version.
     */
    @Override
    protected String getMethodName() {
        return VERSION;
    }

    @Override
    protected String buildParams() {
        Gson gson = new Gson();
        WbMsgGetVideoListBySlidingLabelReq reqBody = new WbMsgGetVideoListBySlidingLabelReq();
        reqBody.pageIndex = pageIndex;
        reqBody.pageSize = pageSize;
        reqBody.id = id;

        WBApiRequest request = new WBApiRequest();
        request.apiName = getApiPath();
        request.version = getMethodName();
        // The request body is serialized on its own and stored as a string in data, then the whole
        // envelope is serialized again, so the body ends up as an escaped JSON string.
        request.data = gson.toJson(reqBody);
        return gson.toJson(request);
    }


    @Override
    public ListResponse fetchCache(int pageIndex, int pageSize) {
        // No cache is kept; every load goes to the network through fetchList.
        return null;
    }

    @Override
    public ListResponse fetchList(int offset, int size) {
        // Integer division: offset 40 with size 20 gives page 2, and offset 45 also gives page 2;
        // a size of 0 throws ArithmeticException.
        pageIndex = offset / size;
        pageSize = size;
        byte[] response = connector.request(getUrl(), getBody());

        return buildListResponse(response, offset);
    }


    /**
     * 解析response内容，如果有错误返回默认值
     *
     * @param response
     *            http返回数据
     */
    private ListResponse buildListResponse(byte[] response, int offset) {
        List<VideoItem> items = parseVideoList(response);
        ListResponse obj = null;
        // A null list means either the API reported failure or parsing threw; both fall back to
        // getDefaultResponse.
        if (items == null) {
            obj = getDefaultResponse();
        } else {
            obj = new ListResponse();
            obj.success = true;
            obj.items = items;
        }

        return obj;
    }


    /**
     * Returns null when the API reports failure or anything throws, an empty list when the call
     * succeeds with blank data, and otherwise one VideoItem per element that Gson does not map to
     * null.
     */
    public List<VideoItem> parseVideoList(byte[] response) {

        List<VideoItem> itemList = null;
        try {
            WBApiResponse apiResponse = new WBApiResponse(response);
            if (apiResponse.isSuccess()) {
                itemList = new ArrayList<VideoItem>();
                if(!StringUtil.isBlank(apiResponse.data)) {
                    JSONArray dataArray = new JSONArray(apiResponse.data);
                    int count = dataArray.length();
                    Gson gson = new Gson();
                    for (int index = 0; index < count; index++) {

                        WbMsgCommonItemDO item = gson.fromJson(dataArray.getString(index),
                                WbMsgCommonItemDO.class);
                        if (item != null) {
                            itemList.add(new VideoItem(item));
                        }
                    }
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            // Reset so that a list filled partway before the failure is not returned as a result.
            itemList = null;
        }
        return itemList;
    }

}
