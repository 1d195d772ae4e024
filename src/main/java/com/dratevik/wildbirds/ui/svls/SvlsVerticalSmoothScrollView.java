/*
 * Outer scroll container whose release snap is animated over a fixed 300 ms with ScrollView's own
 * OverScroller, read by reflection. If that field cannot be read, customSmoothScrollBy uses
 * smoothScrollBy, and customSmoothScrollTo drops to the parent's instant scrollTo on any
 * throwable.
 */
package com.dratevik.wildbirds.ui.svls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class SvlsVerticalSmoothScrollView extends SvlsScrollView {
	
	private OverScroller	mOverScroller;

	public SvlsVerticalSmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SvlsVerticalSmoothScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SvlsVerticalSmoothScrollView(Context context) {
		super(context);
		init();
	}
	
	// Reads ScrollView's private scroller so scrolls can run with a fixed duration
	private void init(){
		try {
			Class	anim = SvlsVerticalSmoothScrollView.class;
			// Walks up the superclasses to ScrollView itself, where the field is declared; any
			// failure leaves mOverScroller null.
			do{
				anim = anim.getSuperclass();
			}while(!anim.getName().equals("android.widget.ScrollView"));
			Field	field = anim.getDeclaredField("mScroller");
			field.setAccessible(true);
			mOverScroller = (OverScroller) field.get(this);
		} catch (Throwable e){
			
		}
	}

	public void customSmoothScrollBy(int dx, int dy){
		if (mOverScroller == null){
			this.smoothScrollBy(dx, dy);
		} else {
			
			// With no child nothing is scrolled.
			if (this.getChildCount() == 0){
				
			} else {
				int width = getWidth() - this.getPaddingRight() - this.getPaddingLeft();
				int right = this.getChildAt(0).getWidth();
				int maxX = Math.max(0, right - width);
				int scrollX = this.getScrollX();

				int height = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
				int bottom = this.getChildAt(0).getBottom();
				int maxY = Math.max(0, bottom - height);
				int scrollY = this.getScrollY();
				// Clamps the target to the child's scroll range and turns it back into a delta;
				// e.g. maxY 500, scrollY 450, dy 200 gives 50.
				dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
				dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
				mOverScroller.startScroll(scrollX, scrollY, dx, dy, 300);
				// Invalidating makes ScrollView's computeScroll advance the scroller on each
				// frame.
				invalidate();
			}
		}
	}
	
	public void customSmoothScrollTo(int x, int y){
		try {
			this.customSmoothScrollBy(x - this.getScrollX(), y - this.getScrollY());
		} catch (Throwable t){
			super.customSmoothScrollTo(x, y);
		}
	}

}
