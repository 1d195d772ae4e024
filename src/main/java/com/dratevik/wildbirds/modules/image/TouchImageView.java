/*
 * Draws its drawable through mMatrix with ScaleType.MATRIX. fitImage resets the matrix to a
 * centred fit whenever the drawable or the view size changes, and counts that fit as scale 1.
 * onTouchEvent runs a small state machine: one finger drags, and two fingers scale around their
 * midpoint. The total scale mSaveScale stays clamped to the range 1 to 3. After every change,
 * fixTranslation moves the image back so no gap opens at an edge. canScrollHorizontallyFroyo lets
 * a caller ask whether the image still has room to pan.
 */
package com.dratevik.wildbirds.modules.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user drag it and pinch it between 1x
 * and 3x. A tap without movement counts as a click.
 */
public class TouchImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 3f;

	private final Matrix mMatrix = new Matrix();
	private final PointF mLast = new PointF();
	private final PointF mStart = new PointF();
	private int mMode = NONE;
	private float mOldDist;
	/**
	 * Scale relative to the fitted image, not the absolute scale of the matrix.
	 */
	private float mSaveScale = 1f;
	private int mTouchSlop;
	private boolean mIsClick;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// ImageView's constructor can call setImageDrawable before this class's field initializers
		// run, so mMatrix can still be null here. A view of size zero before layout is retried
		// from onSizeChanged.
		if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 400x800 view with a 200x100 drawable gives scale min(2, 8) = 2, so the image
		// is 400x200 and is moved down by (800 - 200) / 2 = 300.
		float scale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		mSaveScale = 1f;
		setImageMatrix(mMatrix);
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
				drawable == null ? 0 : drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the image centred on an axis where it is smaller than the view, and its edges on the
	 * view's edges where it is larger.
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		mMatrix.postTranslate(fixDelta(rect.left, rect.right, getWidth()), fixDelta(rect.top, rect.bottom, getHeight()));
	}

	private float fixDelta(float start, float end, float size) {
		if (end - start <= size) {
			// Example: an image 300 wide in a 400 view, starting at 20, gives 50 - 20 = 30, which
			// centres it. An image larger than the view starting at 10 gets -10, and one ending at
			// 350 gets 50.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Whether the image can still move for a scroll in the given direction (negative: towards its
	 * left edge), as View.canScrollHorizontally.
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		RectF rect = getImageRect();
		if (direction < 0) {
			// The one-pixel margin keeps rounding in the mapped rect from reporting room that is
			// not really there.
			return rect.left < -1;
		} else if (direction > 0) {
			return rect.right > getWidth() + 1;
		}
		return false;
	}

	private float spacing(WrapMotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
		WrapMotionEvent event = WrapMotionEvent.from(rawEvent);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			mStart.set(mLast);
			mIsClick = true;
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mIsClick = false;
			mOldDist = spacing(event);
			// Fingers closer than 10px do not start a zoom, which keeps later factors from
			// dividing by a tiny distance.
			if (mOldDist > 10f) {
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTranslation();
				mLast.set(event.getX(), event.getY());
				// Any movement of at least the touch slop from the press point cancels the click.
				if (Math.abs(event.getX() - mStart.x) >= mTouchSlop || Math.abs(event.getY() - mStart.y) >= mTouchSlop) {
					mIsClick = false;
				}
			} else if (mMode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				float factor = newDist / mOldDist;
				// Example: with mSaveScale 2.5 and a factor of 1.5, the factor is clamped to 3 /
				// 2.5 = 1.2, giving a total of 3. The lower bound 1 / mSaveScale stops the image
				// from shrinking below the fit.
				factor = Math.max(1f / mSaveScale, Math.min(MAX_SCALE / mSaveScale, factor));
				mSaveScale *= factor;
				mMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				fixTranslation();
				// Storing the new distance makes each move's factor relative to the previous move,
				// not to the start of the pinch.
				mOldDist = newDist;
			}
			break;
		case MotionEvent.ACTION_UP:
			mMode = NONE;
			// A click needs no second finger during the gesture and a final position within the
			// slop.
			if (mIsClick && Math.abs(event.getX() - mStart.x) < mTouchSlop && Math.abs(event.getY() - mStart.y) < mTouchSlop) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom, and the remaining finger does not drag
			// until the next ACTION_DOWN.
			mMode = NONE;
			break;
		}
		setImageMatrix(mMatrix);
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}
}
