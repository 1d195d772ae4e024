/*
 * Fetches the home recommendation list page by page and turns it into HomeUIItem rows for a paged
 * list. fetchList converts start and count into a page index and size. buildParams wraps these as
 * JSON inside an envelope that names the API and version. Response bytes go through
 * parseRecommendList, and the first page's bytes are also stored locally under a key built from
 * start. fetchCache replays stored bytes through the same parser without a network request.
 */
package com.dratevik.wildbirds.modules.home;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeBusiness extends BaseBusiness implements WBListDataLogic.IListLogic
{
    private static final String TAG = "HomeBusiness";

    @Override
    public Object parseResponse(byte[] content)
    {
        // Delegates to the same parser that the fetch and cache paths use.
        return parseRecommendList(content);
    }

    /**
     * Written by fetchList just before the request body is built, and read by buildParams.
     */
    private int pageIndex;
    private int pageSize;

    private static final String RECOMMEND_API_NAME = "wb_api_get_recommend_list";

    private static final String API_VERSION = "1.0.0";

    @Override
    protected String getApiPath()
    {
        return RECOMMEND_API_NAME;
    }

    @Override
    protected String getMethodName()
    {
        return API_VERSION;
    }

    @Override
    protected String buildParams()
    {
        // The data is JSON-encoded twice: the page request becomes a string field of the wrapper,
        // and the wrapper is then serialised again as the body.
        Gson gson = new Gson();

        WbMsgListReq req = new WbMsgListReq();
        req.pageIndex = pageIndex;
        req.pageSize = pageSize;

        WBApiRequest reqWrapper = new WBApiRequest();
        reqWrapper.apiName = RECOMMEND_API_NAME;
        reqWrapper.version = API_VERSION;
        reqWrapper.data = gson.toJson(req);

        String body = gson.toJson(reqWrapper);
        return body;
    }

    /**
     * Returns null for an unsuccessful response or any thrown error, which callers treat as
     * failure; otherwise it returns a list that may be empty.
     */
    public List<HomeUIItem> parseRecommendList(byte[] data)
    {
        try
        {
            WBApiResponse response = new WBApiResponse(data);
            if(!response.isSuccess())
            {
                return null;
            }

            Gson gson = new Gson();

            List<HomeUIItem> uiItems = new ArrayList<HomeUIItem>();

            // response.data must hold a JSON array; each element's string form is parsed again
            // with Gson.
            JSONArray array = new JSONArray(response.data);
            int count = array.length();
            for(int i = 0; i < count; ++i)
            {
                WbMsgCommonItemDO itemDO = gson.fromJson(array.getString(i), WbMsgCommonItemDO.class);
                // Elements that parse to null or carry a negative typeId are dropped.
                if(itemDO == null || itemDO.typeId < 0)
                {
                    continue;
                }

                HomeUIItem uiItem = new HomeUIItem();
                // type 0 becomes goods and 1 becomes information. Any other type still adds a row,
                // with itemType left at 0 and both payloads null.
                if(itemDO.type == 0)
                {
                    GoodsItem goodsItem = new GoodsItem(itemDO);
                    uiItem.itemType = 0;
                    uiItem.goods = goodsItem;
                }else if(itemDO.type == 1)
                {
                    InformationItem infoItem = new InformationItem(itemDO);
                    uiItem.itemType = 1;
                    uiItem.information = infoItem;
                }

                uiItems.add(uiItem);
            }

            return uiItems;
        }catch(Throwable tr)
        {
            WBLog.logError(tr);
        }

        return null;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchList(int start, int count)
    {
        // Expects start to be a multiple of count: start 40 with count 20 gives page 2. A count of
        // 0 throws ArithmeticException.
        pageIndex = start/count;
        pageSize = count;
        byte[] content = connector.request(getUrl(), getBody());
        // Only the page at start 0 is written to the cache.
        ListResponse response = handleResponse(content, start, start == 0);
        return response;
    }

    @Override
    public WBListDataLogic.IListLogic.ListResponse fetchCache(int start, int count)
    {
        // Reads back under the key used when storing; a missing or empty entry returns null, so
        // the caller gets no cached page.
        byte[] content = IOUtils.getBytes(cacheKey(start));
        if(content == null || content.length == 0)
        {
            return null;
        }

        // Cached bytes are replayed without being written again.
        ListResponse response = handleResponse(content, start, false);
        return response;
    }

    private ListResponse handleResponse(byte[] content, int start, boolean needCache)
    {
        List<HomeUIItem> items = parseRecommendList(content);

        ListResponse rt;
        // On a parse failure the base class default response is used and nothing is cached, so a
        // bad reply never overwrites a stored first page.
        if(items == null)
        {
            rt = getDefaultResponse();
        }else
        {
            if(needCache)
            {
                IOUtils.putBytes(cacheKey(start), content);
            }
            rt = new ListResponse();
            rt.success = true;
            rt.items = items;
        }
        return rt;
    }

    private String cacheKey(int start)
    {
        // For example, start 0 gives "home_page_data_0", the only key this class writes.
        return "home_page_data_" + start;
    }

    private List<HomeUIItem> createSampleData()
    {
        List<HomeUIItem> data = new ArrayList<HomeUIItem>();

        HomeUIItem uiItem;
        GoodsItem goods;
        InformationItem information;
        for(int i = 0; i < 4; ++i)
        {
            uiItem = new HomeUIItem();
            goods = new GoodsItem();
            goods.typeId = 100 + i;
            goods.title = "太阳镜";
            goods.introduction = "超美国国家标准的复古风格太阳镜，配备400纳米蓝光高清晰镜片，公路骑行最佳选择！";
            goods.coverPicUrl = "http://192.168.0.111:8080/pic/test.jpg";
            goods.commentNumber = 38;
            goods.supportNumber = 218;
            goods.price = "$119";
            goods.discountPrice = "$109";
            uiItem.itemType = 0;
            uiItem.goods = goods;
            data.add(uiItem);

            information = new InformationItem();
            information.typeId = 200+i;
            information.author = "Mia";
            information.modifiedDate = "2015-08-01";
            information.title = "如何选择一款适合自己的包包";
            information.facePicUrl = "http://192.168.0.111:8080/pic/avatar.jpg";
            information.introduction = "选择一款适合自己的包包并非一件容易事，野外专家Mia Berg将帮助你做出正确的选择";
            information.coverPicUrl = "http://192.168.0.111:8080/pic/test.jpg";

            uiItem = new HomeUIItem();
            uiItem.itemType = 1;
            uiItem.information = information;
            data.add(uiItem);
        }

        return data;
    }
}
