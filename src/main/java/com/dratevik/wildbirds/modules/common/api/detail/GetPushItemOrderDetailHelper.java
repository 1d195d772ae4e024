/*
 * Decodes an order detail response into one WbMsgPushItemOrderDetailDO, mapped by Gson from the
 * response data, for a WbMsgPushItemOrderDetailReq. The listener gets 0 and the object or -1 and
 * the server's ret, and the object or null is returned.
 */
package com.dratevik.wildbirds.modules.common.api.detail;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取配种/养宠服务下单详情
 * 
 */
public class GetPushItemOrderDetailHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_push_item_order_detail";
	private static final String apiVersion = "1.0.0";

	public GetPushItemOrderDetailHelper(WbMsgPushItemOrderDetailReq req) {
		super(req);
	}

	@Override
	protected String getApiName() {
		return apiName;
	}

	@Override
	protected String getApiVersion() {
		return apiVersion;
	}

	@Override
	public Object parseResponse(byte[] response) {
		WbMsgPushItemOrderDetailDO dataItem = null;
		OnDataReceivedListener listener = getListener();
		try {
			WBApiResponse res = new WBApiResponse(response);
			if (!res.isSuccess()) {
				// 服务器返回错误码
				if (listener != null) {
					listener.onDataReceived(-1, res.getRet());
				}
			} else {
				// 服务器返回数据
				dataItem = new Gson().fromJson(res.data,
						WbMsgPushItemOrderDetailDO.class);
				if (listener != null) {
					listener.onDataReceived(0, res.getRet(),
							dataItem);
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);

			if (listener != null) {
				// Any throw, malformed JSON included, is reported as -1 with -1, the same first
				// code as a server error, and the result is then forced to null.
				listener.onDataReceived(-1, -1);
			}
			dataItem = null;
		}
		return dataItem;
	}

}
