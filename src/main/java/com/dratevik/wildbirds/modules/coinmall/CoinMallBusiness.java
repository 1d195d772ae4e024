/*
 * Fetches the coin mall's exchange item list from the server and turns the response into
 * CoinMallItem objects for a paged list. buildParams serializes a WBApiRequest carrying getApiPath
 * and getMethodName. fetchList sends the request through the inherited connector and passes the
 * bytes to parseItems, which decodes a WBApiResponse whose data field is a JSON array of item
 * objects. Only page 0 (or below) hits the network; any later page reports success with no
 * request.
 */
package com.dratevik.wildbirds.modules.coinmall;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.CoinMallItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgCoinMallItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CoinMallBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

    private static final String API_NAME = "wb_api_get_exchange_item_list";
    private static final String API_VERSION = "1.0.0";

    @Override
    public Object parseResponse(byte[] data) {
        return parseItems(data);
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
        // Puts the getApiPath value into apiName and the getMethodName value into version, then
        // serializes the request to JSON.
        Gson gson = new Gson();
        WBApiRequest request = new WBApiRequest();
        request.apiName = getApiPath();
        request.version = getMethodName();
        String params = gson.toJson(request);
        return params;
    }

    /**
     * Returns null when the response is not a success or anything throws. Returns an empty list
     * when the call succeeds but data is blank.
     */
    public List<CoinMallItem> parseItems(byte[] data) {
        List<CoinMallItem> messageList = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (response.isSuccess()) {
                messageList = new ArrayList<CoinMallItem>();
                if (!StringUtil.isBlank(response.data)) {
                    JSONArray array = new JSONArray(response.data);
                    int count = array.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < count; ++i) {
                        // Each array element is read back as a string and mapped separately by
                        // Gson. Elements that Gson maps to null are skipped rather than added.
                        String json = array.getString(i);
                        WbMsgCoinMallItemDO msg = gson.fromJson(json, WbMsgCoinMallItemDO.class);
                        if (msg != null) {
                            CoinMallItem item = new CoinMallItem(msg);
                            messageList.add(item);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            messageList = null;
        }
        return messageList;
    }

    @Override
    public ListResponse fetchList(int pageIndex, int lastId) {
        ListResponse listResponse = null;
        // Later pages are answered locally as successful without setting items, so the whole list
        // comes from the first request.
        if (pageIndex > 0) {
            listResponse = new ListResponse();
            listResponse.success = true;
        } else {
            byte[] data = connector.request(getUrl(), getBody());
            listResponse = buildResponse(data, pageIndex);
        }
        return listResponse;
    }

    @Override
    public ListResponse fetchCache(int pageIndex, int lastId) {
        // No cache is kept; this always returns null.
        return null;
    }

    private ListResponse buildResponse(byte[] data, int pageIndex) {
        List<CoinMallItem> itemList = parseItems(data);
        ListResponse listResponse = null;
        // A null list means failure or a non-success response. It falls back to
        // getDefaultResponse, while an empty list still counts as success.
        if (itemList == null) {
            listResponse = getDefaultResponse();
        } else {
            listResponse = new ListResponse();
            listResponse.success = true;
            listResponse.items = itemList;
        }
        return listResponse;
    }
}
