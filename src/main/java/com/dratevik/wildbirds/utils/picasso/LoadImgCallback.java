/*
 * Relays each Picasso load outcome to a SafeHandler as an empty message, MSG_SUCCESS or MSG_ERROR,
 * so the handler's owner reacts on its own message loop.
 */
package com.dratevik.wildbirds.utils.picasso;

import com.squareup.picasso.Callback;
import com.dratevik.wildbirds.app.SafeHandler;

public class LoadImgCallback implements Callback {

	/**
	 * May be null, in which case both callbacks do nothing.
	 */
	private SafeHandler handler;

	public LoadImgCallback(SafeHandler handler) {
		this.handler = handler;
	}

	public static final int MSG_SUCCESS = 0;
	public static final int MSG_ERROR = MSG_SUCCESS + 1;

	@Override
	public void onSuccess() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_SUCCESS);
		}
	}

	@Override
	public void onError() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_ERROR);
		}
	}

}
