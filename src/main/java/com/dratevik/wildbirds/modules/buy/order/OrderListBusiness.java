/*
 * Fetches one page of orders from the API "wb_api_get_second_order_list" and turns the reply into
 * OrderItems for WBListDataLogic. fetchList stores the page index and size in fields, buildParams
 * reads them to build a JSON request, and parseOrderList converts the response bytes. A null parse
 * result becomes the base class's default response; otherwise a successful ListResponse is
 * returned.
 */
package com.dratevik.wildbirds.modules.buy.order;

import com.google.gson.Gson;
import com.dratevik.wildbirds.app.base.BaseBusiness;
import com.dratevik.wildbirds.datatype.OrderItem;
import com.dratevik.wildbirds.modules.common.api.WBApiRequest;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;
import com.dratevik.wildbirds.modules.common.api.buy.order.WbMsgOrderItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderListBusiness extends BaseBusiness implements WBListDataLogic.IListLogic {
	// 本接口用于获取订单列表
	
	private static final String API_NAME = "wb_api_get_second_order_list";
	private static final String API_VERSION = "1.0.0";
	/**
	 * Set by fetchList before each request, because buildParams reads these fields rather than
	 * taking parameters.
	 */
	private int pageIndex;
	private int pageSize;

	@Override
	public Object parseResponse(byte[] response) {
		return parseOrderList(response);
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

		WbMsgListReq wbMsgOrderListReq = new WbMsgListReq();
		wbMsgOrderListReq.pageIndex = pageIndex;
		wbMsgOrderListReq.pageSize = pageSize;
		
		WBApiRequest apiReq = new WBApiRequest();
		apiReq.apiName = getApiPath();
		apiReq.version = getMethodName();
		// The inner request is serialized to a JSON string and stored in the data field, so the
		// outer JSON carries the page request as an embedded string.
		apiReq.data = gson.toJson(wbMsgOrderListReq);

		return gson.toJson(apiReq);
	}

	public List<OrderItem> parseOrderList(byte[] response) {
		// Returns null when the response fails to parse or reports failure, an empty list when the
		// data is blank, and otherwise one OrderItem per array entry that Gson maps to a non-null
		// object.
		List<OrderItem> ls = null;

		try {
			WBApiResponse apiRsp = new WBApiResponse(response);

			if (!apiRsp.isSuccess()) {
				return ls;
			}

			ls = new ArrayList<OrderItem>();

			if (StringUtil.isBlank(apiRsp.data)) {
				return ls;
			}

			JSONArray array = new JSONArray(apiRsp.data);
			int size = array.length();
			Gson gson = new Gson();
			for (int i = 0; i < size; i++) {
				WbMsgOrderItemDO itemDo = gson.fromJson(array.getString(i), WbMsgOrderItemDO.class);
				if (itemDo != null) {
					ls.add(new OrderItem(itemDo));
				}
			}
		} catch (Throwable t) {
			WBLog.logException(t);
			// Any exception, including a malformed array entry, discards the partial list so that
			// callers see a failure rather than an incomplete page.
			ls = null;
		}

		return ls;
	}

	@Override
	public ListResponse fetchList(int start, int pageSize) {
		// Converts the offset into a page number: start 40 with pageSize 20 gives pageIndex 2.
		pageIndex = start / pageSize;
		this.pageSize = pageSize;

		byte[] response = connector.request(getUrl(), getBody());
		return buildListResponse(response, start);
	}

	@Override
	public ListResponse fetchCache(int start, int pageSize) {
		return null; // 不缓存
	}

	private ListResponse buildListResponse(byte[] response, int start) {
		ListResponse listResponse;

		List<OrderItem> ls = parseOrderList(response);
		if (ls == null) {
			listResponse = getDefaultResponse();
		} else {
			listResponse = new ListResponse();
			listResponse.success = true;
			listResponse.items = ls;
		}

		return listResponse;
	}
}
