/*
 * Loads the goods of one category page by page from a remote API and turns them into two-goods
 * rows for the list. fetchList sets the page fields, asks the base class for the URL and body, and
 * sends them through connector. toListResponse parses the bytes with parseGoodsList and, for the
 * first page, stores the raw bytes under a per-category, per-position key that fetchCache later
 * reads back. A failed parse yields the default response rather than an error.
 */
package com.dratevik.wildbirds.modules.goods;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.BiserialGoodsUiItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.goods.WbMsgGoodsReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GoodsBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
	private static final String LOG_TAG = "GoodsBusiness";
	private static final String API_NAME = "wb_api_get_item_list_by_categoryid";
	private static final String API_VERSION = "1.0.0";

    private long categoryId;
    private int pageIndex;
    private int pageSize;
	
	@Override
	protected String getApiPath() {
		return API_NAME;
	}

	@Override
	protected String getMethodName() {
		return API_VERSION;
	}
	
	public GoodsBusiness(long categoryId) {
		super();
		this.categoryId = categoryId;
	}
	
	@Override
	protected String buildParams() {
	    // The request is serialized twice: goodsReq becomes a JSON string in the data field of the
	    // outer request, which is then serialized as a whole. The page fields are those last set
	    // by fetchList and are 0 before its first call.
	    Gson gson = new Gson();
		
		WbMsgGoodsReq goodsReq = new WbMsgGoodsReq();
		goodsReq.pageIndex = this.pageIndex;
		goodsReq.pageSize = this.pageSize;
		goodsReq.categoryId = this.categoryId;
		
		WBApiRequest wbApiRequest = new WBApiRequest();
		wbApiRequest.apiName = API_NAME;
		wbApiRequest.version = API_VERSION;
		wbApiRequest.data  = gson.toJson(goodsReq);
		
		return gson.toJson(wbApiRequest);
	}

	public List<BiserialGoodsUiItem> parseGoodsList(byte[] responseBytes) {
		try {
			WBApiResponse wbApiResponse = new WBApiResponse(responseBytes);
			if(!wbApiResponse.isSuccess()) {
				return null;
			}
			
			// A failed response gives null, while a successful one with blank data gives an empty
			// list, so callers can tell failure from no goods.
			List<BiserialGoodsUiItem> ret = new ArrayList<BiserialGoodsUiItem>();
			if(StringUtil.isBlank(wbApiResponse.data)) {
				return ret;
			}
			
			JSONArray dataArray = new JSONArray(wbApiResponse.data);
			Gson gson = new Gson();
			
			WbMsgCommonItemDO commonItemLeft;
			WbMsgCommonItemDO commonItemRight;

			int length = dataArray.length();
			// Elements are paired two per row. With 5 elements, i = 0, 1 and 2 yield rows (0,1),
			// (2,3) and (4, null), and i = 3 stops because 6 >= 5.
			for(int i=0; ;i++) {
				if(i*2 >= length) {
					break;
				}
				
				commonItemLeft = gson.fromJson(dataArray.getString(i*2), WbMsgCommonItemDO.class);
				
				if(i*2+1 < length) {
					commonItemRight = gson.fromJson(dataArray.getString(i*2+1), WbMsgCommonItemDO.class);
				} else {
					commonItemRight = null;
				}

				BiserialGoodsUiItem biserialGoodsUiItem = new BiserialGoodsUiItem();
				// An entry that fails to parse or has a typeId of 0 or below leaves that side
				// null, but the row is still added and the view holder hides that cell.
				if(commonItemLeft!=null && commonItemLeft.typeId > 0L){
					biserialGoodsUiItem.left = new GoodsItem(commonItemLeft);
				}
				
				if(commonItemRight!=null && commonItemRight.typeId > 0L) {
					biserialGoodsUiItem.right = new GoodsItem(commonItemRight);
				}
				ret.add(biserialGoodsUiItem);
			}
			
			return ret;
		} catch (Throwable t) {
			WBLog.logException(t);
			return null;
		}
	}

	@Override
	public ListResponse fetchList(final int startPosition, final int maxCount) {
	    // maxCount rows need maxCount * 2 goods. Example: startPosition 20 with maxCount 10 asks
	    // for pageIndex 2 and pageSize 20. A maxCount of 0 throws ArithmeticException.
	    this.pageIndex = startPosition / maxCount;
	    this.pageSize = maxCount * 2;
	    
		WBLog.debug(LOG_TAG, "get list, index: " + startPosition);

		String url = getUrl();
		byte[] body = getBody();
		final byte[] data = connector.request(url, body);

		WBLog.debug(LOG_TAG, "get list, data is null: " + (data == null));

		// Only the response for the first page is written to the cache.
		if (startPosition == 0) {
			return toListResponse(data, startPosition, true);
		} else {
			return toListResponse(data, startPosition, false);
		}
	}

	@Override
	public ListResponse fetchCache(final int startPosition, final int maxCount) {
		byte[] fileData = IOUtils.getBytes(pageCacheKey(startPosition));
		// Missing or empty cache data returns null. Cached bytes are parsed with the flag false,
		// so they are not written back.
		if (fileData != null && fileData.length != 0) {
			return toListResponse(fileData, startPosition, false);
		} else {
			return null;
		}
	}

	private ListResponse toListResponse(byte[] responseBytes,
			int startPosition, boolean isCache) {
		List<BiserialGoodsUiItem> items = parseGoodsList(responseBytes);
		ListResponse response;
		// When parsing fails the cache is not touched, so a first page saved earlier survives a
		// bad response.
		if (items == null) {
			response = getDefaultResponse();
		} else {
			if (isCache) {
				// 直接将服务器返回的数据保存在缓存中
				IOUtils.putBytes(pageCacheKey(startPosition), responseBytes);
			}
			response = new ListResponse();
			response.success = true;
			response.items = items;
		}
		return response;
	}

	private String pageCacheKey(int startIndex) {
		// Example: category 7 at start position 0 gives "goods_page_data_7_0".
		return "goods_page_data_" + categoryId + "_" + startIndex;
	}

	private List<BiserialGoodsUiItem> createSampleItems() {
		List<BiserialGoodsUiItem> ret = new ArrayList<BiserialGoodsUiItem>();
		BiserialGoodsUiItem item = null;
		for (int i = 0; i < 10; i++) {
			item = new BiserialGoodsUiItem();
			
			GoodsItem imageLeft = new GoodsItem();
			imageLeft.typeId = i * 2;
			imageLeft.title = "Julbo Dirt 2.0 高清偏光太阳镜";
			imageLeft.titlePicUrl = "http://203.0.113.10:8080/pic/glass.jpg";
			imageLeft.price = "$109.95";
			imageLeft.discountPrice = "$59.95";
			item.left = imageLeft;
			
			GoodsItem imageRight = new GoodsItem();
			imageRight.typeId = i * 2 + 1;
			imageRight.title = "Julbo Dirt 2.0 高清偏光太阳镜";
			imageRight.titlePicUrl = "http://203.0.113.10:8080/pic/glass.jpg";
			imageRight.price = "$49.95";
			item.right = imageRight;

			ret.add(item);
		}
		return ret;
	}

	@Override
	public Object parseResponse(byte[] responseBody) {
		return parseGoodsList(responseBody);
	}
}
