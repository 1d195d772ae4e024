/*
 * Turns a detail response into a list of DetailContentItem. The response's data must be a JSON
 * array, and each element is mapped by Gson to a WbMsgDetailDO and then wrapped. The listener gets
 * 0 and the list, -1 and the server's ret, or -2 and -1 on any throw, and the same list or null is
 * returned.
 */
package com.dratevik.wildbirds.modules.common.api.detail;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取活动详情/现币兑换详情内容列表
 * 
 */
public class DetailHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_get_detail";
	private static final String apiVersion = "2.0.0";

	public DetailHelper(WbMsgDetailReq req) {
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
		ArrayList<DetailContentItem> dataList = null;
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
				Gson gson = new Gson();
				dataList = new ArrayList<DetailContentItem>();

				// Throws if data is not a JSON array, which sends control to the catch below.
				JSONArray array = new JSONArray(res.data);

				int size = array.length();
				for (int i = 0; i < size; i++) {

					WbMsgDetailDO listItem = gson.fromJson(array.getString(i),
							WbMsgDetailDO.class);

					// Skips elements Gson maps to null: data [{...},null] yields one item, and an
					// empty array yields an empty, non-null list.
					if (listItem != null) {

						DetailContentItem dataItem = new DetailContentItem(
								listItem);

						dataList.add(dataItem);
					}
				}

				if (listener != null) {
					listener.onDataReceived(0, res.getRet(),
							dataList);
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);

			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
			// Drops a partly filled list so callers get null, not a partial result.
			dataList = null;
		}
		return dataList;
	}

}
