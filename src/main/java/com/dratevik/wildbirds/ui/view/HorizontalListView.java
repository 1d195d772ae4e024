/*
 * Every adapter item becomes a child in rebuild, which runs on setAdapter and on each data change.
 * Children sit side by side from x 0, each at its measured width. Scrolling moves the view's own
 * scroll offset, which is kept between 0 and mMaxX, the part of the row wider than the view. Every
 * touch goes to the children first and then to the GestureDetector, whose drags, flings and taps
 * drive the scroll. Flings are animated by the Scroller through computeScroll.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings horizontally and reports taps on its
 * items to the OnItemClickListener. All item views are built (meant for short lists).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private Scroller mScroller;
    private GestureDetector mGesture;
    private int mMaxX;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes dispatchTouchEvent report the down as handled, so the rest of
            // the gesture keeps arriving here.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so dragging a finger left scrolls
            // toward later items.
            scrollTo(clamp(getScrollX() + (int) distanceX), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Negated because a leftward fling has negative velocity but must raise the scroll x.
            // The bounds 0 and mMaxX keep the fling inside the row.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Converts the tap into content coordinates, because children keep their unscrolled
            // positions. Example: a tap at 50 with scroll 120 gives 170, which hits a child
            // spanning 100 to 200.
            int x = (int) e.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    // The child index equals the adapter position because rebuild adds one child
                    // per item, in order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first, so that adapter's later changes no longer
        // trigger a rebuild here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        rebuild();
    }

    private void rebuild() {
        // The InLayout variants change children without requesting layout each time; a single
        // requestLayout follows the loop.
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Items without their own params get their natural width and the full row height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        // The old scroll position may not fit the new content, so the row goes back to its start.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(mMaxX, x));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height is bounded, children may be at most that tall; when it is unbounded,
        // they get the spec as it is.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A width of UNSPECIFIED lets each item take its natural width, however wide the row
            // grows.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: children totalling 900 wide in a 300-wide view give mMaxX 600. When everything
        // fits, mMaxX is 0 and the row cannot scroll.
        mMaxX = Math.max(0, x - (r - l));
        // Re-clamps because the content or the view width may have shrunk since the last scroll.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child handled it, so a drag that starts on a
        // child still scrolls the row.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Clamped again in case mMaxX changed while the fling was running.
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidate();
        }
    }
}
