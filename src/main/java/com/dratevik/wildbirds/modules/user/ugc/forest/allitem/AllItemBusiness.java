/*
 * Fetches one page of labelled items from the remote API and turns the reply into AllItem objects
 * for a list. setFilter stores the sort flag and labels. fetchList converts an offset and limit
 * into a page index and size and sends the request. buildParams packs all four values as JSON
 * inside an envelope that names the API and version. Replies go through parseItems, which keeps
 * only items that pass its type and id check, and no cached page is offered.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.AllItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGetAItemListByLableReq;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.IListLogic.ListResponse;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AllItemBusiness extends BaseBusiness implements IListLogic {

    private static final String apiName = "wb_api_get_aitem_list_by_label";
    private static final String apiVersion = "1.0.0";

    /**
     * fetchList writes the paging fields just before each request; sortFlag and labelList keep the
     * values from the last setFilter call.
     */
    private int pageIndex;
    private int pageSize;
    private int sortFlag;
    private List<String> labelList;

    @Override
    protected String getApiPath() {
        return apiName;
    }

    @Override
    protected String getMethodName() {
        return apiVersion;
    }
    
    @Override
    public Object parseResponse(byte[] response) {
        return parseItems(response);
    }

    /**
     * The new values apply from the next request built; pages already fetched are unaffected.
     */
    public void setFilter(int sortFlag, List<String> labelList) {
        this.sortFlag = sortFlag;
        this.labelList = labelList;
    }
    
    @Override
    protected String buildParams() {
        // The filter data is serialized first and then embedded as a string in the envelope's data
        // field, so the body holds JSON inside JSON.
        Gson gson = new Gson();
        WbMsgGetAItemListByLableReq json = new WbMsgGetAItemListByLableReq();
        json.pageIndex = pageIndex;
        json.pageSize = pageSize;
        json.sortFlag = sortFlag;
        json.labelList = labelList;
        WBApiRequest request = new WBApiRequest();
        request.apiName = apiName;
        request.version = apiVersion;
        request.data = gson.toJson(json);
        String body = gson.toJson(request);
        return body;
    }
    
    @Override
    public ListResponse fetchList(int offset, int limit) {
        // The offset becomes a zero-based page number by integer division. Example: offset 40 with
        // limit 20 gives page 2, and offset 30 with limit 20 gives page 1 because the remainder is
        // dropped. A limit of 0 throws ArithmeticException.
        pageIndex = offset / limit;
        pageSize = limit;
        byte[] response = connector.request(getUrl(), getBody());
        return parseListResponse(response, offset);
    }

    @Override
    public ListResponse fetchCache(int offset, int limit) {
        // No cached page is kept for this list, so null is returned for any range.
        return null;
    }
    
    private ListResponse parseListResponse(byte[] response, int offset) {
        ListResponse listResponse = null;
        List<AllItem> items = parseItems(response);
        // A null list means the API reported failure or parsing threw, and the default response is
        // used; an empty list still counts as success.
        if(items == null) {
            listResponse = getDefaultResponse();
        } else {
            listResponse = new ListResponse();
            listResponse.success = true;
            listResponse.items = items;
        }
        return listResponse;
    }
    
    public java.util.List<AllItem> parseItems(byte[] json) {
        // Returns null when the reply is unsuccessful or any step throws, an empty list for a
        // successful reply with blank data, and otherwise the kept items in reply order.
        List<AllItem> data = null;
        try {
            WBApiResponse response = new WBApiResponse(json);
            boolean success = response.isSuccess();
            if(success) {
                data = new ArrayList<AllItem>();
                if(!StringUtil.isBlank(response.data)) {
                    JSONArray array = new JSONArray(response.data);
                    Gson gson = new Gson();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // Each array element is read as a string and parsed on its own into
                        // WbMsgItemDO.
                        String value = array.getString(i);
                        WbMsgItemDO result = gson.fromJson(value, WbMsgItemDO.class);
                        // only types 0, 1, 4 and 5 with a valid id are shown
                        if(result != null && (result.type == 0 || result.type == 1 || result.type == 4 || result.type == 5) && result.typeId > 0L) {
                            data.add(new AllItem(result));
                        }
                    }
                }
            }
        } catch(Throwable tr) {
            // One failing element discards the whole page, because data is reset to null rather
            // than keeping the items parsed so far.
            WBLog.logException(tr);
            data = null;
        }
        return data;
    }
}
