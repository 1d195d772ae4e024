/*
 * A ViewPager that lets a TouchImageView keep a horizontal drag while the image itself can still
 * scroll, and hands the drag to the pager only after that.
 */
package com.dratevik.wildbirds.modules.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 修复TouchImageView与ViewPager的事件冲突问题
 */
public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解决TouchImageView和ViewPager之间的冲突.
	 * 该函数控制父view是否拦截子view的滚动事件.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			/*
             * TouchImageView在水平方向上还能滚动时，由它处理滚动，ViewPager不滚动。
			 */
			return ((TouchImageView)v).canScrollHorizontallyFroyo(-dx);
		} else {
			// Any other view uses the standard ViewPager check, which also looks into scrollable
			// children.
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
