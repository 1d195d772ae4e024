/*
 * Fetches the attention feed page by page and turns the server's JSON into ContentUIItem rows for
 * a WBListDataLogic list. fetchList sets pageIndex and pageSize, which buildParams packs into a
 * WbMsgListReq inside a WBApiRequest envelope. The inherited connector sends it and handleResponse
 * parses the bytes. Only the first page's raw response is written to local storage, and fetchCache
 * replays those bytes through the same parser. A failed parse yields the base class's default
 * response instead of items.
 */
package com.dratevik.wildbirds.modules.home;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.datatype.WebItem;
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

/**
 * 关注页面数据业务类
 *
 */
public class AttentionBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
	private final static String apiName = "wb_api_get_attention_item_list";
	private final static String apiVersion = "3.5.0";
	private int pageIndex;
	private int pageSize;

	@Override
	protected String getApiPath() {
		return apiName;
	}

	@Override
	protected String getMethodName() {
		return apiVersion;
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
        WbMsgListReq wbMsgListReq = new WbMsgListReq();
        wbMsgListReq.pageIndex = pageIndex;
        wbMsgListReq.pageSize = pageSize;
        WBApiRequest wbApiRequest = new WBApiRequest();
        wbApiRequest.apiName = apiName;
        wbApiRequest.version = apiVersion;
        // The request data is itself a JSON string nested inside the outer JSON envelope, so it is
        // serialized twice.
        wbApiRequest.data = gson.toJson(wbMsgListReq);
        return gson.toJson(wbApiRequest);
	}

	@Override
	public Object parseResponse(byte[] responseData) {
		return parseContentItems(responseData);
	}

	/**
     * 解析并转换数据
     */
    public List<ContentUIItem> parseContentItems(byte[] data) {
        List<ContentUIItem> list = null;
        try {
            WBApiResponse apiResponse = new WBApiResponse(data);
            // Null for an unsuccessful response and an empty list for a success with blank data,
            // which callers see as failure versus an empty page.
            if (!apiResponse.isSuccess()) {
            	return null;
            }
            list = new ArrayList<ContentUIItem>();
            if(!StringUtil.isBlank(apiResponse.data)){
            	//解析Json
            	JSONArray jSONArray = new JSONArray(apiResponse.data);
            	int length = jSONArray.length();
            	Gson gson = new Gson();
            	for(int i =0;i<length;i++){
            		WbMsgCommonItemDO wbMsgCommonItemDO = gson.fromJson(jSONArray.getString(i),WbMsgCommonItemDO.class);
            		// Items that fail to parse or carry a negative typeId are dropped without
            		// failing the page.
            		if(wbMsgCommonItemDO == null || wbMsgCommonItemDO.typeId < 0){
            			continue;
            		}
            		//过滤资讯类的UGC内容
            		if(wbMsgCommonItemDO.isUgc == 1 && wbMsgCommonItemDO.type == 1){
            			continue;
            		}
            		ContentUIItem contentUIItem = new ContentUIItem();
            		if(wbMsgCommonItemDO.type == 0){//商品
    					GoodsItem goodsItem = new GoodsItem(wbMsgCommonItemDO);
    					contentUIItem.type = wbMsgCommonItemDO.type;
    					contentUIItem.goodsItem = goodsItem;
    				}else if(wbMsgCommonItemDO.type == 1){//资讯
    				    InformationItem informationItem = new InformationItem(wbMsgCommonItemDO);
    				    contentUIItem.type = wbMsgCommonItemDO.type;
    				    contentUIItem.informationItem = informationItem;
                    }else if(wbMsgCommonItemDO.type == 2){//话题
                        TopicItem topicItem = new TopicItem(wbMsgCommonItemDO);
                        contentUIItem.type = wbMsgCommonItemDO.type;
                        contentUIItem.topicItem = topicItem;
                    }else if(wbMsgCommonItemDO.type == 3){//网页及广告
                        WebItem webItem = new WebItem(wbMsgCommonItemDO);
                        contentUIItem.type = wbMsgCommonItemDO.type;
                        contentUIItem.webItem = webItem;
                    }else if(wbMsgCommonItemDO.type == 4){//视频
                        VideoItem videoItem = new VideoItem(wbMsgCommonItemDO);
                        contentUIItem.type = wbMsgCommonItemDO.type;
                        contentUIItem.videoItem = videoItem;
                    }else if(wbMsgCommonItemDO.type == 8){//视频广告
                        VideoItem videoItem = new VideoItem(wbMsgCommonItemDO);
                        contentUIItem.type = wbMsgCommonItemDO.type;
                        contentUIItem.videoItem = videoItem;
                    }else{
    				    continue;
                    }
    				list.add(contentUIItem);
            	}
            }
        } catch (Throwable t) {
        	WBLog.logException(t);
            list = null;
        }
        return list;
    }

	/**
	 * 获取数据
	 */
	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchList(int from, int count) {
		// Offsets map to pages by integer division, e.g. from=40, count=20 gives pageIndex 2;
		// count must be non-zero, and a from that is not a multiple of count rounds down.
		pageIndex = from/count;
		pageSize = count;
		byte [] data = connector.request(getUrl(), getBody());
		// Only the first page is cached, so attention_page_data_0 is the one key this class
		// writes.
		boolean shouldCache = (from == 0);
		WBListDataLogic.IListLogic.ListResponse response = handleResponse(data, from, shouldCache);
		return response;
	}

	@Override
	public WBListDataLogic.IListLogic.ListResponse fetchCache(int from, int count) {
		byte[] data = IOUtils.getBytes(cacheKey(from));
        // A missing or empty cache returns null; cached bytes are parsed but never written back.
        return data == null || data.length == 0 ? null : handleResponse(data, from, false);
	}

	private WBListDataLogic.IListLogic.ListResponse handleResponse(byte[] data, int from, boolean cache) {
        List<ContentUIItem> list = parseContentItems(data);
        WBListDataLogic.IListLogic.ListResponse response = null;
        if (list == null) {
            response = getDefaultResponse();
        } else {
            // Bytes are cached only after they parsed successfully, so a failed response never
            // overwrites the stored first page.
            if (cache) {
            	//缓存在本地
                IOUtils.putBytes(cacheKey(from), data);
            }
            response = new WBListDataLogic.IListLogic.ListResponse();
            response.success = true;
            response.items = list;
        }
        return response;
    }

	private String cacheKey(int from) {
        return "attention_page_data_" + from;
    }

}
