/*
 * Fetches the content of one detail page from the API and turns it into DetailContentItems for a
 * list. buildParams wraps the isUgc, type and typeId request in a WBApiRequest JSON envelope.
 * fetchList sends it through the connector, parses the reply with parseDetailList, and marks the
 * business loaded so later pages return success with no items. Parsing keeps types 1 and 2,
 * decoding their text for UGC, and hands type 3 items to the listener instead of listing them.
 */
package com.dratevik.wildbirds.modules.detail;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailDO;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DetailBusiness extends BaseBusiness implements
        WBListDataLogic.IListLogic {

    private static final String TAG = "DetailBusiness";

    private static final String API_NAME = "wb_api_get_detail";

    private static final String API_VERSION = "2.0.0";

    private int isUgc;
    private int type;
    private long typeId;

    public DetailBusiness(int isUgc, int type, long typeId) {
        this.isUgc = isUgc;
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    protected String getApiPath() {
        return API_NAME;
    }

    @Override
    protected String getMethodName() {
        return API_VERSION;
    }

    /**
     * Set only after a successful parse. From then on fetchList never calls the network again, so
     * the list always holds a single page.
     */
    private boolean loaded = false;

    @Override
    protected String buildParams() {
        Gson gson = new Gson();

        WbMsgDetailReq req = new WbMsgDetailReq();
        req.isUgc = isUgc;
        req.type = type;
        req.typeId = typeId;

        WBApiRequest request = new WBApiRequest();

        request.apiName = API_NAME;
        request.version = API_VERSION;
        // The request body is serialised to JSON and stored as a string inside the outer JSON
        // envelope.
        request.data = gson.toJson(req);

        return gson.toJson(request);
    }

    @Override
    public Object parseResponse(byte[] response) {
        return parseDetailList(response);
    }

    /**
     * Returns null for an unsuccessful response or any exception, such as malformed JSON or a
     * failed decode, and fetchList treats null as failure. Blank data gives an empty list.
     */
    public List<DetailContentItem> parseDetailList(byte[] response) {
        try {
            OnDataReceivedListener listener = getListener();
            WBApiResponse apiResponse = new WBApiResponse(response);

            if (!apiResponse.isSuccess()) {
                return null;
            } else {
                List<DetailContentItem> items = new ArrayList<DetailContentItem>();

                if (!StringUtil.isBlank(apiResponse.data)) {
                    JSONArray jsonArray = new JSONArray(apiResponse.data);
                    int size = jsonArray.length();

                    Gson gson = new Gson();

                    for (int i = 0; i < size; ++i) {
                        String json = jsonArray.getString(i);

                        // Type 2 entries need a positive width and height because
                        // DetailContentViewHolder divides height by width. For example, a type 2
                        // entry with width 0 is skipped, while a type 1 entry is kept regardless
                        // of size.
                        WbMsgDetailDO wbMsgDetailDO = gson.fromJson(json,
                                WbMsgDetailDO.class);

                        // 图片需有有效的宽高
                        if (wbMsgDetailDO != null
                                && (wbMsgDetailDO.type != 2
                                        || wbMsgDetailDO.height > 0 && wbMsgDetailDO.width > 0)) {
                            DetailContentItem item = new DetailContentItem(
                                    wbMsgDetailDO);

                            // Types other than 1, 2 and 3 are dropped.
                            switch (item.type) {
                                case 1:
                                case 2:
                                    // UGC消息的文本需要解码
                                    if (isUgc == 1) {
                                        // Applies to both type 1 and type 2 items when isUgc is 1.
                                        item.text = StringUtil.decodeBase64Utf16(item.text);
                                    }
                                    items.add(item);
                                    break;
                                case 3:
                                    if (listener != null) {
                                        // Type 3 items reach the listener during parsing, with
                                        // code 0 and the response's ret, and are never added to
                                        // the returned list.
                                        listener.onDataReceived(
                                                0,
                                                apiResponse.getRet(),
                                                item);
                                    }
                                    break;
                            }
                        }
                    }
                }

                return items;
            }
        } catch (Throwable ex) {
            WBLog.logException(ex);
        }

        return null;
    }

    @Override
    public ListResponse fetchCache(int page, int pagesize) {
        // No cache is kept, so every page returns null here.
        return null;
    }

    @Override
    public ListResponse fetchList(int page, int pagesize) {
        // page and pagesize are ignored; only the first successful call fetches data.
        if (loaded) {
            ListResponse success = new ListResponse();
            success.success = true;
            success.items = null;
            return success;
        }

        byte[] response = connector.request(getUrl(), getBody());
        List<DetailContentItem> items = parseDetailList(response);

        if (items == null) {
            // loaded stays false on failure, so the next fetchList call retries the request.
            return getDefaultResponse();
        }

        loaded = true;
        ListResponse success = new ListResponse();
        success.success = true;
        success.items = items;
        return success;
    }
}
