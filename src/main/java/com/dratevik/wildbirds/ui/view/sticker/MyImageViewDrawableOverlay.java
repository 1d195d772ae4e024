/*
 * Keeps an ordered list of stickers, draws them in list order and turns touches into selection,
 * move and pinch scale on the selected one. Drawing goes first to last, so later stickers lie on
 * top, and the hit test walks from last to first, so the topmost sticker under the finger wins. A
 * gesture only starts when the first finger lands on a sticker. After that, the last pointer
 * position and the last finger spacing carry state from one touch event to the next.
 */
package com.dratevik.wildbirds.ui.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over the picture that holds the stickers. Touching a sticker selects it;
 * one finger moves it, two fingers scale it.
 */
public class MyImageViewDrawableOverlay extends View {

    /**
     * List order is drawing order: the last element is drawn on top.
     */
    private final List<MyHighlightView> mHighlightViews = new ArrayList<MyHighlightView>();
    private MyHighlightView mSelected;
    private float mLastX;
    private float mLastY;
    /**
     * Finger distance at the previous pinch step; 0 means no pinch baseline yet.
     */
    private float mLastSpacing;

    public MyImageViewDrawableOverlay(Context context) {
        super(context);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A newly added sticker becomes the selected one and the previous selection loses its frame.
     */
    public void addHighlightView(MyHighlightView view) {
        mHighlightViews.add(view);
        setSelectedHighlightView(view);
    }

    public List<MyHighlightView> getHighlightViews() {
        return mHighlightViews;
    }

    public MyHighlightView getSelectedHighlightView() {
        return mSelected;
    }

    private void setSelectedHighlightView(MyHighlightView view) {
        if (mSelected != null) {
            mSelected.setSelected(false);
        }
        mSelected = view;
        if (mSelected != null) {
            mSelected.setSelected(true);
        }
        // Redraws so the frame moves from the old selection to the new one.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MyHighlightView view : mHighlightViews) {
            view.draw(canvas);
        }
    }

    /**
     * Straight-line distance between the first two pointers, so it needs at least two of them:
     * (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                MyHighlightView hit = null;
                // Walks from the top of the drawing order down and stops at the first sticker that
                // contains the point.
                for (int i = mHighlightViews.size() - 1; i >= 0 && hit == null; i--) {
                    if (mHighlightViews.get(i).contains(event.getX(), event.getY())) {
                        hit = mHighlightViews.get(i);
                    }
                }
                if (hit == null) {
                    // Declining the down event means this view gets no more events of the gesture,
                    // so touches on empty space reach the views beneath.
                    return false;
                }
                setSelectedHighlightView(hit);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger sets the baseline that the first pinch step divides by.
                mLastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    // Skips scaling until a baseline exists, avoiding a division by zero; going
                    // from spacing 50 to 75 scales by 1.5.
                    if (mLastSpacing > 0) {
                        mSelected.scale(spacing / mLastSpacing);
                    }
                    mLastSpacing = spacing;
                } else {
                    mSelected.move(event.getX() - mLastX, event.getY() - mLastY);
                }
                // Updated during a pinch too, so the drag that follows starts from the current
                // position.
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clears the baseline so a later pinch measures afresh from its own pointer-down.
                mLastSpacing = 0;
                // The remaining finger becomes the drag origin so the sticker does not jump: when
                // pointer 0 lifts, pointer 1's position is taken.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                mLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        return true;
    }
}
