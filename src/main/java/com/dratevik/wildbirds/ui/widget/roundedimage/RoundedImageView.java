/*
 * Clips the image to a rounded rectangle rebuilt on each draw from the view's current size, then
 * lets ImageView draw inside that clip.
 */
package com.dratevik.wildbirds.ui.widget.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rectangle with rounded corners (a circle when the radius is half
 * the side).
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or below skips clipping and draws as a plain ImageView.
        if (mCornerRadius > 0) {
            // Covers the whole view, padding included: a 100x100 view with radius 50 is clipped to
            // a circle.
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        // The clip set above stays on the canvas while ImageView draws, so the image content is
        // cut to the path.
        super.onDraw(canvas);
    }
}
