/*
 * Draws progress as a sweep from the top of an oval fitted to the view's size. The oval is
 * recomputed in onSizeChanged from the padding or from mSidePaintInterval, inset by half the
 * stroke width, and onDraw turns the ratio of current to maximum progress into the sweep angle.
 * Paint style and width are fixed at construction, from XML attributes when they are given.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;

/**
 * 圆形进度条。mPaintsFill 为 true 时绘制实心扇形，否则以 mPaintWidth 绘制圆弧；
 * mCurProgress 不超过 mMaxProgress，否则 mCurProgress 设置为 mMaxProgress.
 */
public class RoundProgressBar extends ImageView {

    private static final int DEFAULT_PAINT_COLOR = Color.WHITE;

    private static final int DEFAULT_PAINT_WIDTH = 3;

    private static final int DEFAULT_MAX_PROGRESS = 100;

    private int mStartProgress; // 起始的绘制位置

    private RectF mRoundOval; // 绘制形状

    private Paint mRoundPaint; // 画笔

    private float mPaintWidth = DEFAULT_PAINT_WIDTH; // 画笔的粗细

    private int mPaintColor = DEFAULT_PAINT_COLOR; // 当前画笔的颜色

    private int mCurProgress; // 当前的进度

    private int mMaxProgress = DEFAULT_MAX_PROGRESS; // 最大的进度

    private boolean mPaintsFill; // 填充

    private float mSidePaintInterval; // 画笔的空隙

    public RoundProgressBar(Context context) {
        super(context);
        initParam();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam();

        // Attributes are read by index: 0 max, 1 current, 2 fill, 3 paint width, 4 color, 5 side
        // interval.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cC);

        mMaxProgress = a.getInt(0, 100);

        mCurProgress = a.getInt(1, 0);

        mPaintsFill = a.getBoolean(2, true);

        mSidePaintInterval = a.getDimension(5, 0);

        mPaintWidth = a.getDimension(3, DEFAULT_PAINT_WIDTH);

        mPaintColor = a.getColor(4, DEFAULT_PAINT_COLOR);

        if (mPaintsFill) {

            // Fill mode zeroes the width, so the oval is not inset and the filled wedge reaches
            // the padding edges.
            mPaintWidth = 0;
            mRoundPaint.setStyle(Paint.Style.FILL);
        } else {
            mRoundPaint.setStyle(Paint.Style.STROKE);
        }
        mRoundPaint.setStrokeWidth(mPaintWidth);
        mRoundPaint.setColor(mPaintColor);

        a.recycle();
    }

    private void initParam() {
        mRoundPaint = new Paint();
        mRoundPaint.setAntiAlias(true);
        mRoundPaint.setStyle(Paint.Style.FILL);
        mRoundPaint.setStrokeWidth(mPaintWidth);
        mRoundPaint.setColor(mPaintColor);

        // -90 degrees puts the start at the top, since drawArc measures from three o'clock and
        // sweeps clockwise.
        mStartProgress = -90;
        mCurProgress = 0;
        mMaxProgress = DEFAULT_MAX_PROGRESS;
        mPaintsFill = true;
        mSidePaintInterval = 0;

        mRoundOval = new RectF(0, 0, 0, 0);

    }

    public synchronized void setProgress(int progress) {
        mCurProgress = progress;
        if (mCurProgress < 0) mCurProgress = 0;
        if (mCurProgress > mMaxProgress) {
            mCurProgress = mMaxProgress;
        }
        invalidate();
    }

    public int getProgress() {
        return mCurProgress;
    }

    public synchronized void setMax(int val) {
        // Non-positive values are ignored, which keeps the divisor in onDraw above zero for any
        // maximum set here.
        if (val > 0) {
            mMaxProgress = val;
            if (mCurProgress > mMaxProgress) mCurProgress = mMaxProgress;
            invalidate();
        }
    }

    public int getMax() {
        return mMaxProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A non-zero interval replaces padding entirely: the oval is inset by the interval plus
        // half the stroke width on every side.
        if (mSidePaintInterval != 0) {// 根据base计算RectF
            mRoundOval.set(mPaintWidth / 2 + mSidePaintInterval, mPaintWidth / 2 + mSidePaintInterval, w - mPaintWidth
                    / 2 - mSidePaintInterval, h - mPaintWidth / 2 - mSidePaintInterval);
        } else {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // Example: w 100, no padding and width 4 give an oval from 2 to 98, so the 4-pixel
            // stroke stays fully inside the view.
            mRoundOval.set(paddingLeft + mPaintWidth / 2, paddingTop + mPaintWidth / 2, w - paddingRight - mPaintWidth
                    / 2, h - paddingBottom - mPaintWidth / 2);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: 25 of 100 gives 90 degrees, a quarter turn from the top to three o'clock.
        float sweepAngle = (360.0f * ((float) mCurProgress / (float) mMaxProgress));

        // The fill flag also sets useCenter, so fill mode draws a pie wedge and stroke mode an
        // open arc.
        canvas.drawArc(mRoundOval, mStartProgress, sweepAngle, mPaintsFill, mRoundPaint);

    }

}
