/*
 * Decodes the server's answer to a comment reply submission; the two getters give WbApiBaseHelper
 * its API name and version. parseResponse wraps the raw bytes in WBApiResponse and on success maps
 * its data to a WbMsgAwardDO. It then calls the listener with 0 and the award, -1 and the server's
 * ret, or -2 and -1 when anything throws, and returns the award or null.
 */
package com.dratevik.wildbirds.modules.common.api.comment.reply;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 提交回复
 * 
 */
public class CommentReplySubmitHelper extends WbApiBaseHelper {
	private static final String apiName = "wb_api_comment_reply";
	private static final String apiVersion = "1.0.0";

	public CommentReplySubmitHelper(WbMsgCommentReplySubmitReq req) {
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
		WbMsgAwardDO awardDo = null;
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
				awardDo = new Gson().fromJson(res.data,WbMsgAwardDO.class);
				// Gson returns null for null or empty data, so a success callback can still carry
				// a null award.
				if (listener != null) {
					listener.onDataReceived(0, res.getRet(),
							awardDo);
				}
			}
		} catch (Throwable e) {
			// Any throw is logged here, including bad JSON or a throw from the listener's own
			// success callback.
			WBLog.logException(e);

			if (listener != null) {
				listener.onDataReceived(-2, -1);
			}
			awardDo = null;
		}
		return awardDo;
	}

}
