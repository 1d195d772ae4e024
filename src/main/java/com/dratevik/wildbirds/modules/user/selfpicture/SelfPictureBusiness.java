/*
 * Fetches a paged list of picture items from the server and turns the reply into SelfPictureItem
 * objects. fetchList converts the list's index and count into a page index and page size, then
 * sends the request through connector. buildParams wraps the paging fields, and the activity
 * fields from setActivityParams, in an outer request envelope as JSON. Activity fields keep their
 * defaults (null and 0) unless setActivityParams is called before fetching. fetchCache always
 * returns null, so no cached data is offered.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgSelfPictureReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 美拍列表业务处理类
 */
public class SelfPictureBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

	private int pageSize;
	private int pageIndex;
    private String activityUuid;
    private int sortFlag;
	private static final String API_NAME = "wb_api_self_picture_list";
	private static final String API_VERSION = "1.0.0";

	@Override
    public Object parseResponse(byte[] src) {
        return parseItems(src);
    }

	/**
	 * 设置接口的活动参数
	 * @param activityUuid 活动ID
	 * @param sortFlag 排序方式
	 */
	public void setActivityParams(String activityUuid, int sortFlag) {
        this.activityUuid = activityUuid;
        this.sortFlag = sortFlag;
	}

	@Override
	protected String getApiPath() {
		return API_NAME;
	}

	/**
	 * Returns the version constant, which the request envelope also uses as its version.
	 */
	@Override
	protected String getMethodName() {
		return API_VERSION;
	}

	@Override
	protected String buildParams() {
		Gson gson = new Gson();
		WbMsgSelfPictureReq req = new WbMsgSelfPictureReq();
		req.pageIndex = pageIndex;
		req.pageSize = pageSize;
        req.activityUuid = activityUuid;
        req.sortFlag = sortFlag;

		WBApiRequest reqOutside = new WBApiRequest();
		reqOutside.apiName = API_NAME;
		reqOutside.version = API_VERSION;
		// The inner request is serialized to a JSON string and stored in the envelope's data
		// field, so the final body holds it as an escaped string inside the outer JSON.
		reqOutside.data = gson.toJson(req);

		return gson.toJson(reqOutside);
	}

	/**
	 * parseItems
	 * 将请求的response 由byte[]转换为List<SelfPictureItem>结构的数据
	 *
	 * @param response 请求返回的数据
	 *
	 * @return List<SelfPictureItem>，失败时为null
	 */
	public List<SelfPictureItem> parseItems(byte[] response) {
		List<SelfPictureItem> list = null;
		try {
			WBApiResponse responseObject = new WBApiResponse(response);
			if (!responseObject.isSuccess()) {
				return null;
			}
			list = new ArrayList<SelfPictureItem>();
			// The reply's data field is parsed as a JSON array, and each element is read back as a
			// string and handed to Gson.
			JSONArray array = new JSONArray(responseObject.data);
			int size = array.length();
			Gson gson = new Gson();
			WbMsgCommonItemDO itemDo;
			for (int i = 0; i < size; i++) {
				itemDo = gson.fromJson(array.getString(i), WbMsgCommonItemDO.class);
				// Entries that parse to null or have typeId 0 or below are skipped, so the list
				// can be shorter than the page size.
				if (itemDo != null && itemDo.typeId > 0) {
					SelfPictureItem item = new SelfPictureItem(itemDo);
					list.add(item);
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			// Any failure discards items parsed so far and returns null rather than a partial
			// list.
			list = null;
		}

		return list;
	}

	@Override
	public ListResponse fetchList(int fromIndex, int requestCount) {
		// For example, fromIndex 20 and requestCount 10 give pageIndex 2 and pageSize 20.
		// requestCount must not be zero, because the integer division would throw.
		pageIndex = fromIndex / requestCount;
		// Each row holds two items, so 10 rows request 20 items. Page 2 of size 20 then starts at
		// item 40, the first item of row 20.
		pageSize = requestCount * 2;// 本界面的item需要两个SelfPictureItem，所以翻倍，填充其左右
		return buildListResponse(connector.request(getUrl(), getBody()), fromIndex,
				false);
	}

	@Override
	public ListResponse fetchCache(int fromIndex, int requestCount) {
		return null;
	}

	private ListResponse buildListResponse(byte[] massage, int fromIndex,
			boolean isCache) {
		ListResponse response;
		List<SelfPictureItem> list = parseItems(massage);
		// A null parse result (failed reply or parse error) falls back to getDefaultResponse; an
		// empty list still counts as success.
		if (list == null) {
			response = getDefaultResponse();
		} else {
			response = new ListResponse();
			response.success = true;
			response.items = list;
		}
		return response;
	}
}
