/*
 * Fetches one page of information items for a single category and converts the reply into list
 * items. fetchList works out the page number and size and then sends a request whose JSON body
 * buildParams assembles from those fields and the category id. parseItems decodes the JSON array
 * in the reply into InformationItem objects, and toListResponse wraps the result or falls back to
 * the default response. No cache is kept.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.infomation;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.category.WbMsgGetCategoryItemListByIdReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategoryListInfomationBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {

	private static final String API_NAME = "wb_api_get_information_list_by_id";
	private static final String API_VERSION = "1.0.0";

	private int pageIndex;
	private int pageSize;

	private long categoryId;

	public CategoryListInfomationBusiness(long categoryId) {
		this.categoryId = categoryId;
	}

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
		Gson gson = new Gson();

		WbMsgGetCategoryItemListByIdReq req = new WbMsgGetCategoryItemListByIdReq();
		req.pageIndex = pageIndex;
		req.pageSize = pageSize;
		req.categoryId = categoryId;

		WBApiRequest wreq = new WBApiRequest();
		wreq.apiName = getApiPath();
		wreq.version = getMethodName();
		wreq.data = gson.toJson(req);
		// The inner request is stored in data as a JSON string, so the body that goes out holds
		// JSON nested inside JSON.
		String jsonResponse = gson.toJson(wreq);

		return jsonResponse;
	}

	public List<InformationItem> parseItems(byte[] response) {
		// A null result means the call failed, while an empty list means it succeeded with no
		// items.
		List<InformationItem> items = null;
		try {
			WBApiResponse wreq = new WBApiResponse(response);
			if (wreq.isSuccess()) {
				items = new ArrayList<InformationItem>();
				if (StringUtil.isBlank(wreq.data))
					return items;
				final JSONArray jarray = new JSONArray(wreq.data);
				final int len = jarray.length();
				Gson gson = new Gson();
				for (int i = 0; i < len; ++i) {
					WbMsgCommonItemDO helpItem = gson.fromJson(jarray.getString(i), WbMsgCommonItemDO.class);
					// Null entries, such as a JSON null, are skipped, so the list can be shorter
					// than the array.
					if (helpItem != null) {
						items.add(new InformationItem(helpItem));
					}
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			// Any error while decoding throws away the items parsed so far, so the caller sees a
			// failure and not a partial page.
			items = null;
		}
		return items;
	}

	@Override
	public ListResponse fetchList(int index, int count) {
		// The offset is turned into a page number by integer division: index 40 with count 20
		// gives page 2, and index 30 gives page 1. A count of zero throws ArithmeticException.
		// Both fields must be set before the body is built.
		this.pageIndex = index / count;
		this.pageSize = count;
		byte[] response = connector.request(getUrl(), getBody());
		return toListResponse(response, index);
	}

	@Override
	public ListResponse fetchCache(int arg0, int arg1) {
		// Nothing is cached, so null is always returned.
		return null;
	}

	private ListResponse toListResponse(byte[] response, int index) {
		ListResponse ret = null;
		List<InformationItem> todoItems = parseItems(response);
		if (null == todoItems) {
			// A failed or unparseable reply falls back to the base class's default response.
			ret = getDefaultResponse();
		} else {
			ret = new ListResponse();
			ret.success = true;
			ret.items = todoItems;
		}
		return ret;
	}

}
