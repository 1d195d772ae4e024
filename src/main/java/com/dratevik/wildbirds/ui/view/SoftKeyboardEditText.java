/*
 * Edit text that reports the back key to a listener while the soft keyboard still holds focus,
 * before the input method consumes it. Only the key release triggers the listener, once per press,
 * and the event still goes on to the default handling.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SoftKeyboardEditText extends EditTextEX {

	public interface OnEditTextImeBackListener {

		public void onImeBack();

	}

	private OnEditTextImeBackListener mOnImeBack;
 
	public SoftKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnImeBack != null) {
				mOnImeBack.onImeBack();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
 
	public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
		mOnImeBack = listener;
	}
 
}
