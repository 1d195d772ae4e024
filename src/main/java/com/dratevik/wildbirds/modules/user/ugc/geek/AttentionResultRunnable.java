/*
 * Shows the outcome of a follow request on the page: a success toast when the first code is zero,
 * otherwise the API error toast for the second code.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.utils.UiUtils;

class AttentionResultRunnable implements Runnable {
	final AttentionDataListener owner;
	final int resultCode;
	final int errorCode;

	AttentionResultRunnable(AttentionDataListener owner, int resultCode, int errorCode) {
		this.owner = owner;
		this.resultCode = resultCode;
		this.errorCode = errorCode;
	}
	
	@Override
	public void run() {
		if (resultCode == 0) {
			UiUtils.showToast(owner.activity, R.string.J, UiUtils.TOAST_SUCCESS);
		} else {
			ApiErrToast.showApiError(owner.activity, errorCode);
		}
	}
}
