/*
 * Fetches the flash-sale list and returns it as FlashItem objects without calling any listener.
 * buildRequestJson is overridden to send a fixed first-page request. parseResponse reads the
 * reply's data field as a JSON array, decodes each element with Gson and wraps it in a FlashItem.
 */
package com.dratevik.wildbirds.modules.common.api.goods.flash;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取秒杀列表信息
 */
public class GetFlashListHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_second_item_list";
    private static final String version = "1.0.0";

    public GetFlashListHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return version;
    }

    @Override
    protected String buildRequestJson() {
        Gson gson = new Gson();

        WbMsgListReq reqData = new WbMsgListReq();
        // Paging is fixed at page 0 with 20 entries, so only the first 20 flash items are
        // requested.
        reqData.pageIndex = 0;
        reqData.pageSize = 20;

        WBApiRequest request = new WBApiRequest();
        request.apiName = getApiName();
        request.version = getApiVersion();
        // The page request is turned into a string first, so the outer toJson writes data as an
        // escaped JSON string, not a nested object.
        request.data = gson.toJson(reqData);

        String json = gson.toJson(request);

        return json;
    }

    @Override
    public Object parseResponse(byte[] data) {
        ArrayList<FlashItem> list = null;
        try {
            //1. 将返回的data转换为JSON
            WBApiResponse response = new WBApiResponse(data);
            if (response.isSuccess()) {
                list = new ArrayList<FlashItem>();

                // "data" 字段
                JSONArray jsonArray = new JSONArray(response.data);
                int length = jsonArray.length();

                Gson gson = new Gson();
                for (int i = 0; i < length; i++) {
                    // getString turns each array element back into JSON text, which Gson then
                    // parses a second time.
                    WbMsgFlashItemDO rspItem = gson.fromJson(jsonArray.getString(i), WbMsgFlashItemDO.class);

                    list.add(new FlashItem(rspItem));
                }

            }

        } catch (Throwable e) {
            WBLog.logException(e);
            // A partly built list is discarded. Blank or malformed data makes the JSONArray
            // constructor throw, which also ends here with null.
            list = null;
        }

        return list;
    }
}
