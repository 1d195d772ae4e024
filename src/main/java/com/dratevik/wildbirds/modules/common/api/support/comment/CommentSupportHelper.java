/*
 * Sends a support request for a comment and reports only the status to the listener, with no
 * payload. The codes match the other helpers: -1 with ret when the call fails, 0 with ret on
 * success, and -2 with -1 when parsing throws.
 */
package com.dratevik.wildbirds.modules.common.api.support.comment;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 点赞
 * 
 */

public class CommentSupportHelper extends WbApiBaseHelper {

	private static final String apiName = "wb_api_comment_support";
	private static final String apiVersion = "1.0.0";

	public CommentSupportHelper(WbMsgCommentSupportReq msg) {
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
		try {
			WBApiResponse apiResp = new WBApiResponse(response);
			if (!apiResp.isSuccess()) {
				if (listener != null) {
					listener.onDataReceived(-1, apiResp.getRet());
				}
			} else {
				if (listener != null) {
					// Success carries no data, so the listener gets only the code and ret.
					listener.onDataReceived(0, apiResp.getRet());
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
		}
		// Callers learn the outcome only through the listener, because the return value is null on
		// every path.
		return null;
	}
}
