/*
 * Shows a full-width progress strip, 42dp high, holding a message and a spinner, from a layout
 * inflated once in the constructor. Because the views already exist before the dialog is shown,
 * setMessage and showProgerss work at any time. Gravity and the vertical offset are read only in
 * onCreate, so setGravity and setOffsetY must be called before the first show to take effect.
 */
package com.dratevik.wildbirds.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;

public class CommonProgressDialog extends AlertDialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private View mRootView;
	private TextView mMsgTextView;
	
	private ProgressBar mProgressBar = null;
	
	public CommonProgressDialog(Context context) {
		this(context, 0);
	}
	
	
	private int mOffsetY = 0;
	private int mGravity = Gravity.TOP;
	
	public CommonProgressDialog(Context context, int offsetY) {
		super(context);
		mContext = context;

		mInflater = LayoutInflater.from(context);
		// Inflated without a parent; onCreate later installs it as the whole window content, after
		// the window size has been set from the layout parameters below.
		mRootView = mInflater.inflate(R.layout.ah, null);
		
		mMsgTextView = (TextView) mRootView.findViewById(R.id.iM);
		
		mOffsetY = offsetY;
		
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.oF);
	}
	
	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setContentView(mRootView);
		WindowManager.LayoutParams params = window.getAttributes();
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = UiUtils.dpToPx(42.0F);
		params.gravity = mGravity;
		
		// Added to the window's existing y instead of replacing it; with the default Gravity.TOP
		// an offset of 100 moves the strip 100 pixels down from the top edge.
		params.y += mOffsetY;
		
		window.setAttributes(params);
		
		this.setCanceledOnTouchOutside(false);
	}
	
	public void setOffsetY(int offsetY) {
		this.mOffsetY = offsetY;
	}
	
	public void setMessage(String msg) {
		mMsgTextView.setText(msg);
	}
	
	public void setMessage(int resId) {
		mMsgTextView.setText(resId);
	}
	
	public void showProgerss(boolean isShow) {
		if (mProgressBar != null) {
			if (isShow) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
    }
	
	/**
	 * 设置屏蔽返回键、搜索键
	 * @param flag true-屏蔽，false-不屏蔽
	 */
	public void setBackAndSearchFilter(final boolean flag) {
		setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						// Returning flag consumes Back and Search when it is true, so those keys
						// cannot close the dialog, while every other key returns false and keeps
						// its default handling; each call replaces any earlier key listener.
						if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
							return flag;
						}
						return false;
					}
				});
	}

}
