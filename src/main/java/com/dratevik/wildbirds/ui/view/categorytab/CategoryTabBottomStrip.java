/*
 * The tabs are TextViews that notifyDataSetChanged builds, one per adapter page, inside a
 * horizontal LinearLayout that is the scroll view's only child. Two pager callbacks keep the strip
 * in step. Page scrolls store the position and offset and redraw the line, while page selection
 * marks the tab and scrolls the strip to centre it. setViewPager must come first, because
 * notifyDataSetChanged reads the pager's adapter. notifyDataSetChanged must be called again
 * whenever the pages change.
 */
package com.dratevik.wildbirds.ui.view.categorytab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of a ViewPager, with a line under the current tab
 * that follows the pager. Tapping a tab shows its page.
 */
public class CategoryTabBottomStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private ViewPager mPager;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStates(position);
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Scroll x that puts the tab's centre at the strip's centre. Example: a tab at
                // left 500 and width 100 in a 400-wide strip gives 500 - 150 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    };

    public CategoryTabBottomStrip(Context context) {
        this(context, null);
    }

    public CategoryTabBottomStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; clearing this flag lets the indicator line be
        // drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (2 * density);
        mTabPadding = (int) (12 * density);
        mIndicatorPaint.setColor(Color.RED);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The listener is added rather than set, so the pager's other listeners keep working.
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pager; the selected state and the strip scroll follow
                    // through the page listener.
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Puts the line and the selected state on the current page at once, without waiting for a
        // page callback.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabStates(mCurrentPosition);
    }

    private void updateTabStates(int selected) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        // Nothing to draw when no tab exists at that position, as before any tabs are built or
        // with an empty adapter.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // The offset runs from 0 to 1 toward the next page, so the line slides and stretches
        // between the two tabs. Example: tab 0 spans 0 to 100 and tab 1 spans 100 to 250; offset
        // 0.5 gives 50 to 175.
        if (next != null && mCurrentOffset > 0) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The canvas already follows the strip's scroll, so the tab bounds are used as they are.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
