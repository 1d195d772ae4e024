/*
 * The side buffer of the attached ViewFlow sets the number of circles; the adapter passed to
 * setViewFlow is not used. onSwitched maps an adapter position onto a circle with a modulo, then
 * measures and draws again because the count may have changed with it. Scroll callbacks are
 * ignored, so the filled circle jumps once the flow settles.
 */
package com.dratevik.wildbirds.ui.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * Draws one circle per real item of a {@link ViewFlow} (its side buffer) and fills the one that
 * is shown.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewFlow mViewFlow;
    private int mCurrent;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp radius; each circle takes a slot four radii wide, one diameter plus an equal gap.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mActivePaint.setColor(Color.WHITE);
        mInactivePaint.setColor(0x80FFFFFF);
    }

    @Override
    public void setViewFlow(ViewFlow view, Adapter adapter) {
        mViewFlow = view;
        invalidate();
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        // Example: with 4 real items, adapter position 9 fills circle 1. The count > 0 check
        // avoids a division by zero.
        mCurrent = count > 0 ? position % count : 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getSideBuffer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (count * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Centres the row: it starts half the leftover width in, then moves half a slot to reach
        // the first circle's centre.
        float left = (getWidth() - count * mRadius * 4) / 2 + mRadius * 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * mRadius * 4, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
        }
    }
}
