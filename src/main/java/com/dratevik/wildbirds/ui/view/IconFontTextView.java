/*
 * Text view drawn in the icon font, which a static initializer loads once from the iconfont.ttf
 * asset through WBApplication.getApplication() and every instance then shares.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratevik.wildbirds.WBApplication;

public class IconFontTextView extends TextView {
	
	private static Typeface sIconFont ; //iconfont
	static {
		sIconFont = Typeface.createFromAsset(WBApplication.getApplication().getAssets(), "iconfont.ttf");
		
	}

	public IconFontTextView(Context context) {
		super(context);
		initView();
	}
	
	public IconFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		this.setTypeface(sIconFont);
	}
}
