/*
 * Fetches the first page of orders from wb_api_get_second_order_list, version 1.0.0, and turns
 * each element of the returned JSON array into an OrderItem. No request object is passed in,
 * because buildRequestJson always asks for page 0 with 20 entries. parseResponse uses no listener,
 * so the caller learns the outcome only from the returned list.
 */
package com.dratevik.wildbirds.modules.common.api.buy.order;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.OrderItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetSecondOrderListHelper extends WbApiBaseHelper {
    
    private static final String API_NAME = "wb_api_get_second_order_list";
    
    private static final String API_VERSION = "1.0.0";

    /**
     * Null is passed because this helper builds the whole request body itself in buildRequestJson.
     */
    public GetSecondOrderListHelper() {
        super(null);
    }
    
    @Override
    protected String getApiName() {
        return API_NAME;
    }
    
    @Override
    protected String getApiVersion() {
        return API_VERSION;
    }

    /**
     * Serializes twice. The page request becomes a JSON string, and Gson then writes that string
     * into the outer request's data field as a quoted string, not as a nested object.
     */
    @Override
    protected String buildRequestJson() {

        Gson gson = new Gson();

        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = 0;
        req.pageSize = 20;
        String data = gson.toJson(req);

        WBApiRequest request = new WBApiRequest();
        request.apiName = getApiName();
        request.version = getApiVersion();
        request.data = data;

        String json = gson.toJson(request);

        return json;
    }


    /**
     * Returns null for a failed reply or for any throwable. A success with an empty array gives an
     * empty list, and any other success gives one OrderItem per element, in array order.
     */
    @Override
    public Object parseResponse(byte[] respData) {
        ArrayList<OrderItem> orderItemList = null;
        try {
            WBApiResponse response = new WBApiResponse(respData);
            if (!response.isSuccess()) {
                // error occured
            } else {

                orderItemList = new ArrayList<OrderItem>();
                JSONArray jsonArray = new JSONArray(response.data);
                int count = jsonArray.length();

                Gson gson = new Gson();
                for (int i = 0; i < count; ++i) {
                    WbMsgOrderItemDO orderDO = gson.fromJson(jsonArray.getString(i), WbMsgOrderItemDO.class);
                    OrderItem item = new OrderItem(orderDO);
                    orderItemList.add(item);
                }

            }

        } catch (Throwable e) {
            WBLog.logException(e);
            // Drops any items built before the failure, so a partial list is never returned.
            orderItemList = null;
        }
        
        return orderItemList;
    }

}
