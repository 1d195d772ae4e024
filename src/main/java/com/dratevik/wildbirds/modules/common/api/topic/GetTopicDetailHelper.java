/*
 * Fetches the items of a topic and groups them in pairs, as rows of a two-column list. The parsed
 * items fill the left and right slots of each row, in array order. The listener gets -1 with ret
 * on failure, 0 with the rows on success (an empty list when data is blank), and -2 with -1 if
 * anything throws, which also makes the return value null.
 */
package com.dratevik.wildbirds.modules.common.api.topic;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.topic.TopicBiserialUiItem;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 获取话题列表详情
 * 
 */
public class GetTopicDetailHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_topiclist_detail";
	private static final String apiVersion = "1.0.0";

	public GetTopicDetailHelper(WbMsgGetTopicDetailReq msg) {
		super(msg);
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
		OnDataReceivedListener listener = getListener();
		List<TopicBiserialUiItem> result = null;
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			if (!apiResp.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResp.getRet());
				}
			} else {
				result = new ArrayList<TopicBiserialUiItem>();
				if (StringUtil.isBlank(apiResp.data)) {
					if (listener != null) {
						listener.onDataReceived(0, apiResp.getRet(), result);
					}
				} else {
					JSONArray array = new JSONArray(apiResp.data);
					Gson gson = new Gson();
					int length = array.length();
					// 每两项组成一个双列条目
					for (int i = 0; i * 2 < length; i++) {
						WbMsgTopicDetailItemDO temp = gson.fromJson(array.getString(i * 2), WbMsgTopicDetailItemDO.class);
						WbMsgTopicDetailItemDO temp2 = null;
						// With an odd length, the last row has no second element, so its right
						// slot stays empty.
						if (i * 2 + 1 < length) {
							temp2 = gson.fromJson(array.getString(i * 2 + 1), WbMsgTopicDetailItemDO.class);
						}
						TopicBiserialUiItem item = new TopicBiserialUiItem();
						// An item that is null or has a typeId of 0 or below leaves its slot
						// empty, but the row is still added.
						if (temp != null && temp.typeId > 0) {
							item.leftItem = temp;
						}
						if (temp2 != null && temp2.typeId > 0) {
							item.rightItem = temp2;
						}
						result.add(item);
					}
					if (listener != null) {
						listener.onDataReceived(0, apiResp.getRet(), result);
					}
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
			result = null;
		}
		return result;
	}
}
