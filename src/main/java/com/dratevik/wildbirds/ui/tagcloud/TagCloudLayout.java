/*
 * Measurement and layout apply the same wrap test to the children in order. A child starts a new
 * line when it is not first on its line and its right edge would pass the usable width. onMeasure
 * records mVisibleCount, the number of children kept in single-line mode, and onLayout collapses
 * every child past it. Each click listener reads mListener at click time, so
 * setOnItemClickListener may come before or after setAdapter.
 */
package com.dratevik.wildbirds.ui.tagcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the views of a {@link TagCloudAdapter} out left to right, wrapping to new lines (or
 * dropping what doesn't fit on the first line when single line), with the spacings of its
 * {@link TagCloudConfiguration}.
 */
public class TagCloudLayout extends ViewGroup {

    public interface OnTagItemClickListener {
        void onTagItemClick(View view, int position);
    }

    private TagCloudConfiguration mConfiguration;
    private OnTagItemClickListener mListener;
    private int mVisibleCount;

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConfiguration = new TagCloudConfiguration(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Rebuilds every child from the adapter with no view reuse. No data observer is
        // registered, so a changed adapter needs another setAdapter call.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the view captured at build time together with its adapter
                        // position.
                        mListener.onTagItemClick(view, position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnTagItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width carries no real size, so nothing wraps and every child stays on one
        // line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        mVisibleCount = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check keeps a child wider than the row on its own line instead of opening
            // an empty line first. Example: maxWidth 100, spacing 10, widths 40, 40, 30. After two
            // children x is 100, and 100 + 30 > 100, so the third child wraps.
            if (x > 0 && !unbounded && x + w > maxWidth) {
                if (mConfiguration.isSingleLine()) {
                    mVisibleCount = i;
                    break;
                }
                height += lineHeight + mConfiguration.getLineSpacing();
                x = 0;
                lineHeight = 0;
            }
            x += w + mConfiguration.getItemSpacing();
            // Spacing after the last item of a line is not counted toward the width.
            usedWidth = Math.max(usedWidth, x - mConfiguration.getItemSpacing());
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the height of the last line, which the loop never closes.
        height += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width, so lines break at the same children as in onMeasure only when
        // that width matches the measured one.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (i >= mVisibleCount) {
                // Children past the single line get an empty frame at the origin, so nothing of
                // them shows.
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mConfiguration.getLineSpacing();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mConfiguration.getItemSpacing();
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
