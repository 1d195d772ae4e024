/*
 * Turns a server error code into a toast. Three follow-related codes get fixed messages, and every
 * other code falls back to a generic string resource. Nothing is shown when the context is null.
 */
package com.dratevik.wildbirds.modules.common;

import android.content.Context;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.WbErrCode;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 根据apiErrCode弹出toast提示
 *
 */
public class ApiErrToast {

	public static void showApiError(Context context,int apiErrCode) {

		if (context != null) {
			switch (apiErrCode) {

			case WbErrCode.ERR_1240:
				UiUtils.showToast(context, "您关注的用户不存在", UiUtils.TOAST_FAIL);
				break;

			case WbErrCode.ERR_1246:
				UiUtils.showToast(context, "不能关注您自己哦", UiUtils.TOAST_FAIL);
				break;

			// Unlike the other cases, this code is shown with the success style rather than the
			// failure style.
			case WbErrCode.ERR_1251:
				UiUtils.showToast(context, "您已经关注过此用户了", UiUtils.TOAST_SUCCESS);
				break;

			default:
				UiUtils.showToast(context, R.string.I, UiUtils.TOAST_FAIL);
				break;
			}
		}
	}
}
