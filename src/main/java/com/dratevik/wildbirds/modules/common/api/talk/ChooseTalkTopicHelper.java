/*
 * Sends a request choosing a talk topic option. Its reply is parsed, but the isSuccess result is
 * not used and no listener is told in any case. Exceptions are only logged, and the method always
 * returns null.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 选择聊鸟话题
 * 
 */
public class ChooseTalkTopicHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_choose_talk_topic";
	private static final String apiVersion = "1.0.0";

	public ChooseTalkTopicHelper(WbMsgChooseTalkTopicReq msg) {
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
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			apiResp.isSuccess();
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		return null;
	}
}
