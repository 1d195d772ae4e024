/*
 * Fetches pages of the user's favorites from the collection-list API and turns them into
 * FavoritesItem objects for a paged list. fetchList converts a start offset into a page index and
 * stores it with the page size in fields that buildParams later serializes. It then sends the
 * request synchronously through connector and passes the raw bytes to buildListResponse. That
 * method parses them with parseItems, falls back to the base default response when parsing fails,
 * and caches the raw bytes of the first page only.
 */
package com.dratevik.wildbirds.modules.favorites;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FavoritesBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
    private static final String API_NAME = "wb_api_get_collection_list";
    private static final String API_VERSION = "2.0.0";

    private final static String TAG = "FavoritesBusiness";
    private int pageIndex;
    /**
     * Page size sent with each request; 20 until fetchList overwrites it with the caller's value.
     */
    private int pageSize = 20;

    /**
     * Set on the first createSampleItems call so sample items are produced at most once per
     * instance.
     */
    private boolean sampleDataLoaded = false;

    @Override
    public Object parseResponse(byte[] response) {
        return parseItems(response);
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
        // The page request is serialized to JSON and stored as a string in the envelope's data
        // field, then the envelope is serialized again, so data travels as an escaped JSON string
        // inside the outer JSON.
        Gson gson = new Gson();
        WbMsgListReq pageReq = new WbMsgListReq();
        pageReq.pageIndex = this.pageIndex;
        pageReq.pageSize = this.pageSize;

        WBApiRequest feedRequest = new WBApiRequest();
        feedRequest.apiName = API_NAME;
        feedRequest.version = API_VERSION;
        feedRequest.data = gson.toJson(pageReq);

        String params = gson.toJson(feedRequest);
        return params;
    }

    /**
     * Parses a favorites list response.
     *
     * @return the favorites items, or null if the request failed or could not be parsed
     */
    public List<FavoritesItem> parseItems(byte[] data) {
        List<FavoritesItem> result = null;
        try {
            OnDataReceivedListener l = this.getListener();

            WBApiResponse resp = new WBApiResponse(data);
            // A non-success response notifies the listener with request id -1 and the server's ret
            // code, and result stays null.
            if (!resp.isSuccess()) {
                if (l != null) {
                    l.onDataReceived(-1, resp.getRet());
                }
            } else {
                // From here on a successful response always yields a list, which is empty when
                // data is blank.
                result = new ArrayList<FavoritesItem>();

                if (!StringUtil.isBlank(resp.data)) {
                    JSONArray jsonArray = new JSONArray(resp.data);
                    int length = jsonArray.length();
                    Gson gson = new Gson();

                    for (int i = 0; i < length; i++) {
                        String jsonString = jsonArray.getString(i);
                        // Each array element is read as a string and parsed on its own; a null
                        // parse result is skipped instead of failing the page.
                        WbMsgCommonItemDO commonItemDo = gson.fromJson(jsonString, WbMsgCommonItemDO.class);

                        if (commonItemDo != null) {
                            FavoritesItem feedItem = new FavoritesItem(commonItemDo);
                            result.add(feedItem);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, such as a malformed array or the FavoritesItem constructor failing on
            // modifiedDate, discards the whole page and returns null; unlike the failed-response
            // branch, the listener is not notified.
            result = null;
            WBLog.logException(e);
        }

        return result;
    }

    @Override
    public ListResponse fetchList(int beginIndex, int pageSize) {
        // Integer division maps the offset to a page: beginIndex 40 or 45 with pageSize 20 both
        // give page 2, and a pageSize of 0 throws ArithmeticException.
        pageIndex = beginIndex / pageSize;
        this.pageSize = pageSize;
        // The fields are assigned before the request is built because buildParams reads pageIndex
        // and pageSize from the instance, not from arguments.
        String url = this.getUrl();
        byte[] params = this.getBody();
        byte[] response = connector.request(url, params);

        // beginIndex 0 marks the first page, the only one written to the cache.
        return buildListResponse(response, beginIndex, beginIndex == 0);
    }

    @Override
    public ListResponse fetchCache(int beginIndex, int pageSize) {
        return null;
    }

    private ListResponse buildListResponse(byte[] response, int beginIndex, boolean isFront) {
        ListResponse listResponse = null;
        List<FavoritesItem> data = parseItems(response);

        if (data == null) {
            // A null parse result, from either a failed response or a parse exception, becomes the
            // base class's default response.
            listResponse = this.getDefaultResponse();
        } else {
            // only the first page is cached
            if (isFront) {
                // The raw response bytes are stored, not the parsed items, under a key built from
                // beginIndex, for example favorites_page_data_0.
                IOUtils.putBytes(getPageCacheKey(beginIndex), response);
            }

            listResponse = new ListResponse();
            listResponse.success = true;
            listResponse.items = data;
        }

        return listResponse;
    }

    private String getPageCacheKey(int beginIndex) {
        return "favorites_page_data_" + beginIndex;
    }

    private List<FavoritesItem> createSampleItems() {
        List<FavoritesItem> result = new ArrayList<FavoritesItem>();

        // After the first call this returns an empty list, since the flag is never reset.
        if (!sampleDataLoaded) {
            sampleDataLoaded = true;

            for (int index = 0; index < 10; index++) {
                FavoritesItem feedItem = new FavoritesItem();

                feedItem.titlePicUrl = "http://192.168.0.111:8080/pic/earphone.jpg";
                feedItem.title = "耳机";
                feedItem.introduction = "超大容量，可轻松放置15寸笔记本，适合上班族、学生族和热爱徒步的你";

                result.add(feedItem);
            }
        }

        return result;
    }
}
