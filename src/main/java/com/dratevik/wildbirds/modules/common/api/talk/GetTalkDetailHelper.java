/*
 * Fetches a talk topic and wraps the reply in a TalkTopicDetail. Failure is reported to the
 * listener as -1 with ret, and an exception as -2 with -1.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取聊鸟详情
 * 
 */
public class GetTalkDetailHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_get_talk_topic_detail";
	private static final String apiVersion = "1.0.0";

	public GetTalkDetailHelper(WbMsgTalkTopicDetailReq msg) {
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
		TalkTopicDetail result = null;
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			if (!apiResp.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResp.getRet());
				}
			} else {
				// Unlike the list helpers, blank data counts as success with no payload: the
				// listener gets code 0 without a result, and null is returned.
				if (StringUtil.isBlank(apiResp.data)) {
					if (listener != null) {
						listener.onDataReceived(0, apiResp.getRet());
					}
				} else {
					WbMsgTalkTopicDetailDO data = new Gson().fromJson(
							apiResp.data, WbMsgTalkTopicDetailDO.class);
					// The wrapper also totals supportNumber over the topic's options.
					result = new TalkTopicDetail(data);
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
			// The return value is null after an exception, even if parsing had already finished.
			result = null;
		}
		return result;
	}
}
