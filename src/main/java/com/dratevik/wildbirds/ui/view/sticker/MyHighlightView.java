/*
 * Positions one sticker drawable on the overlay with a matrix that holds its move and scale steps.
 * The drawable keeps its bounds at its own size at the origin, so the matrix alone places it.
 * getDrawRect maps those bounds through the matrix into overlay coordinates, and that rectangle
 * serves for hit tests, as the scale pivot and as the selection frame.
 */
package com.dratevik.wildbirds.ui.view.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One sticker on the overlay: its drawable placed by a matrix (move and scale), drawn with a frame
 * while selected.
 */
public class MyHighlightView {

    private final Drawable mDrawable;
    private final Matrix mMatrix = new Matrix();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSelected;

    public MyHighlightView(Drawable drawable, float centerX, float centerY) {
        mDrawable = drawable;
        // Bounds stay at the origin so that the matrix alone decides where the sticker appears.
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Centres the drawable on the given point: a 100x60 drawable at (200, 300) is translated
        // by (150, 270).
        mMatrix.setTranslate(centerX - drawable.getIntrinsicWidth() / 2f, centerY - drawable.getIntrinsicHeight() / 2f);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2);
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Builds a new rectangle on each call; the matrix only translates and scales, so the mapped
     * rectangle matches the drawn area exactly.
     */
    RectF getDrawRect() {
        RectF rect = new RectF(mDrawable.getBounds());
        mMatrix.mapRect(rect);
        return rect;
    }

    boolean contains(float x, float y) {
        return getDrawRect().contains(x, y);
    }

    void move(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales about the sticker's current centre so it grows in place: factor 2 on a 100-wide
     * rectangle centred at x 200 makes it span 100 to 300.
     */
    void scale(float factor) {
        RectF rect = getDrawRect();
        mMatrix.postScale(factor, factor, rect.centerX(), rect.centerY());
    }

    /**
     * Draws the sticker only, as it goes into the saved picture.
     */
    public void drawContent(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    void draw(Canvas canvas) {
        drawContent(canvas);
        if (mSelected) {
            // The frame is drawn outside the matrix, in overlay coordinates, so its stroke width
            // does not grow with the sticker.
            canvas.drawRect(getDrawRect(), mFramePaint);
        }
    }
}
