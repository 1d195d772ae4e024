/*
 * The children hold at most three adapter items, from mFirstAdapterIndex to one past
 * mCurrentAdapterIndex, placed one view width apart. The current item is shown by scrolling to its
 * slot. Each page change from a drag, the timer or the adapter ends in setSelection, which
 * recycles the children, rebuilds the window around the new index and scrolls to the current slot.
 * A snap first animates the Scroller to the target slot, and computeScroll calls setSelection when
 * that animation finishes. The auto-scroll runnable reposts itself while mAutoScroll is on and is
 * removed on touch, pause and detach.
 */
package com.dratevik.wildbirds.ui.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A horizontally paging AdapterView. Only the current view and its two neighbours are built; a
 * swipe or the auto-scroll timer snaps to the next view. The side buffer is the number of real
 * items behind a repeating adapter, which the indicator shows.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Receives the view and adapter position the flow has switched to.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * In pixels per second, given the units of 1000 passed to computeCurrentVelocity. A release
     * faster than this turns the page however short the drag was.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int INVALID_SCREEN = -1;

    private Adapter mAdapter;
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();
    private int mCurrentAdapterIndex;
    private int mFirstAdapterIndex;
    /**
     * The child slot a running snap will land on, or INVALID_SCREEN when no page change is
     * pending. computeScroll reads it once the Scroller finishes.
     */
    private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private FlowIndicator mIndicator;
    /**
     * Not used by the paging itself; getSideBuffer hands it to the indicator.
     */
    private int mSideBuffer;
    private boolean mAutoScroll;
    private long mTimeSpan = 3000;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilding at the same index picks up the new data, and setSelection clamps the
            // index if the list shrank.
            setSelection(mCurrentAdapterIndex);
        }

        @Override
        public void onInvalidated() {
            setSelection(mCurrentAdapterIndex);
        }
    };

    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips this tick while a drag or a snap is running, or when no next item is built, so
            // the last adapter item is not passed. The runnable reposts itself in every case.
            if (!mDragging && mScroller.isFinished() && getCurrentScreen() < getChildCount() - 1) {
                snapToScreen(getCurrentScreen() + 1);
            }
            startAutoScroll();
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        if (mIndicator != null) {
            // Lets the indicator recount its circles for the new buffer size at once.
            mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
        }
    }

    int getSideBuffer() {
        return mSideBuffer;
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setAutoScroll(boolean autoScroll) {
        mAutoScroll = autoScroll;
        if (autoScroll) {
            startAutoScroll();
        } else {
            removeCallbacks(mAutoScrollRunnable);
        }
    }

    private void startAutoScroll() {
        // Removing first keeps at most one pending run, however often this is called.
        removeCallbacks(mAutoScrollRunnable);
        if (mAutoScroll) {
            postDelayed(mAutoScrollRunnable, mTimeSpan);
        }
    }

    public void onResume() {
        startAutoScroll();
    }

    public void onPause() {
        removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * Turns the timer off and detaches from the adapter; children already added stay in place.
     */
    public void destory() {
        mAutoScroll = false;
        removeCallbacks(mAutoScrollRunnable);
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mRecycledViews.clear();
    }

    public void setFlowIndicator(FlowIndicator flowIndicator, Adapter adapter) {
        mIndicator = flowIndicator;
        // The indicator gets the flow itself, so it can read the side buffer back.
        mIndicator.setViewFlow(this, adapter);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Starts at the first item. A null adapter leaves no children.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        int screen = getCurrentScreen();
        // Null when no child exists at the current slot, as with an empty or null adapter.
        return screen < getChildCount() ? getChildAt(screen) : null;
    }

    private int getCurrentScreen() {
        return mCurrentAdapterIndex - mFirstAdapterIndex;
    }

    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        for (int i = 0; i < getChildCount(); i++) {
            // Old children are offered back to the adapter, in order, as convertViews for the new
            // window.
            mRecycledViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Clamps into range. With count 0 this gives max(0, -1) = 0, and the loop below adds
        // nothing.
        mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
        // Example: count 5 and position 4 give first 3 and last 4, so two children are built and
        // the current one is in slot 1. Position 0 gives first 0, with the current item in slot 0.
        mFirstAdapterIndex = Math.max(0, mCurrentAdapterIndex - 1);
        int last = Math.min(count - 1, mCurrentAdapterIndex + 1);
        for (int i = mFirstAdapterIndex; i <= last; i++) {
            View child = mAdapter.getView(i, mRecycledViews.poll(), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        // Recycled views the adapter did not take are dropped.
        mRecycledViews.clear();
        // getWidth is 0 before the first layout, so onLayout repeats this scroll once the size is
        // known.
        scrollTo(getCurrentScreen() * getWidth(), 0);
        requestLayout();
        invalidate();

        if (mIndicator != null && count > 0) {
            mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is sized exactly like the flow, so slot i begins at i times the width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        // Leaves the scroll alone during a drag or a snap, so a relayout does not make the page
        // jump.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(getCurrentScreen() * getWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch that lands during a running snap counts as a drag at once and is
                // intercepted, so the child under the finger gets no tap.
                mDragging = !mScroller.isFinished();
                removeCallbacks(mAutoScrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop the gesture is taken from the children, and from then on the
                // moves go to onTouchEvent.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    startAutoScroll();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastMotionX = ev.getX();
                removeCallbacks(mAutoScrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                mDragging = true;
                // Scrolling is held between the first and the last slot of the built window.
                int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
                int newScrollX = Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX));
                scrollTo(newScrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                int screen = getCurrentScreen();
                // A positive velocity is a rightward swipe, which goes back one page. The screen
                // bounds keep the target within the built children.
                if (velocityX > SNAP_VELOCITY && screen > 0) {
                    screen--;
                } else if (velocityX < -SNAP_VELOCITY && screen < getChildCount() - 1) {
                    screen++;
                } else if (getWidth() > 0) {
                    // A slow release lands on the slot that shows most of the screen. Example:
                    // width 1000 and scroll 1600 give (1600 + 500) / 1000 = 2.
                    screen = Math.max(0, Math.min(getChildCount() - 1, (getScrollX() + getWidth() / 2) / getWidth()));
                }
                snapToScreen(screen);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                startAutoScroll();
                break;
        }
        return true;
    }

    private void snapToScreen(int whichScreen) {
        mNextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in milliseconds is twice the distance in pixels.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // Converts the slot back into an adapter index.
            int position = mFirstAdapterIndex + mNextScreen;
            mNextScreen = INVALID_SCREEN;
            // Rebuilds the window around the new item and scrolls to its slot in the new window.
            setSelection(position);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIndicator != null) {
            // Forwards every scroll, including the jumps that setSelection makes.
            mIndicator.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mAutoScrollRunnable);
    }
}
