/*
 * Decodes a push detail response into one WbMsgCommonItemDO, mapped by Gson from the response
 * data, for the same WbMsgDetailReq that DetailHelper takes. The listener gets 0 and the item or
 * -1 and the server's ret, and the item or null is returned.
 */
package com.dratevik.wildbirds.modules.common.api.detail;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取push详情
 * 
 */
public class GetPushDetailHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_get_push_detail";
	private static final String apiVersion = "2.0.0";

	public GetPushDetailHelper(WbMsgDetailReq req) {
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
		WbMsgCommonItemDO dataItem = null;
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
						WbMsgCommonItemDO.class);
				if (listener != null) {
					listener.onDataReceived(0, res.getRet(),
							dataItem);
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);

			if (listener != null) {
				// A caught failure reports -1 here, the same first code as a server error; the
				// second value is -1 rather than the server's ret.
				listener.onDataReceived(-1, -1);
			}
			dataItem = null;
		}
		return dataItem;
	}

}
