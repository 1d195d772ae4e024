/*
 * ViewPager that shares horizontal drags with a horizontal scroller inside the current page, found
 * through ISvlsViewPagerSubView children. onInterceptTouchEvent takes a gesture once horizontal
 * travel passes the touch slop and exceeds vertical travel, holding the pager at its ACTION_DOWN
 * scroll position while deciding. In onTouchEvent, moves go to the inner scroller while it can
 * scroll left and either the finger moves right or it cannot scroll right; otherwise the pager
 * pages and mPageMoved is set, which then steers release and fling handling. It also supplies an
 * inner scroll listener for the outer vertical container.
 */
package com.dratevik.wildbirds.ui.svls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerInnerHorizonScrollView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;

public class SvlsViewPager extends ViewPager implements ISvlsView {

  /**
   * Returned by getInnerScrollListener; built around this pager.
   */
  private ISvlsInnerScrollListener mInnerScrollListener = new SvlsViewPagerScrollListener(this);
  private GestureDetector mGestureDetector;
  private float mLastPressedX = 0;
  /**
   * mDeltaX and mDeltaY sum absolute travel, so back-and-forth moves add up rather than cancel.
   */
  private float mDeltaX = 0;
  private float mDeltaY;
  private float mLastPressedY;
  private float mTouchSlop = 10;
  /**
   * Signed x change of the latest move in onTouchEvent; on the first page its sign decides the
   * return value.
   */
  private float mDispatchDeltaX = 0;
  /**
   * Set once the pager itself handled a move in this gesture; cleared on ACTION_DOWN in
   * onInterceptTouchEvent.
   */
  private boolean mPageMoved = false;
  private int mLastScrollX = 0;

  public SvlsViewPager(Context context) {
    super(context);
    init(context);
  }

  public SvlsViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    mGestureDetector = new GestureDetector(context, new CustomGestureListener());
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public ISvlsInnerScrollListener getInnerScrollListener() {
    return mInnerScrollListener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean toIntercept = super.onInterceptTouchEvent(ev);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDispatchDeltaX = 0;
        mLastPressedX = ev.getX();
        mLastPressedY = ev.getY();
        mDeltaY = mDeltaX = 0;
        mPageMoved = false;
        mLastScrollX = getScrollX();
        if (this.getInnerHorizonScrollView() != null) {
          // Each new gesture resets the inner scroller.
          this.getInnerHorizonScrollView().resetScroll();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float x = ev.getX();
        float y = ev.getY();
        mDeltaX += Math.abs(x - mLastPressedX);
        mDeltaY += Math.abs(y - mLastPressedY);
        // Holds the pager at its ACTION_DOWN scroll x while the intercept decision is pending.
        scrollTo(mLastScrollX, getScrollY());
        mLastPressedX = x;
        mLastPressedY = y;

        // e.g. slop 16, x travel 20, y travel 8 intercepts.
        if (mDeltaX >= mTouchSlop && mDeltaX > mDeltaY) {
          toIntercept = true;
        }
        break;
    }
    return toIntercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Stays true if ViewPager throws, since those exceptions are swallowed.
    boolean mScrollTop = true;
    mGestureDetector.onTouchEvent(ev);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastPressedX = ev.getX();
        mDeltaX = 0;
        try {
          mScrollTop = super.onTouchEvent(ev);
        } catch (Exception ex) {
        }
        break;
      case MotionEvent.ACTION_UP:
        // Release skips ViewPager when the inner scroller can scroll left but not right and the
        // pager has not moved in this gesture.
        if (this.getInnerHorizonScrollView() != null && this.getInnerHorizonScrollView().canScrollLeft()
            && !mPageMoved && !this.getInnerHorizonScrollView().canScrollRight()) {
          break;
        }
        try {
          mScrollTop = super.onTouchEvent(ev);
        } catch (Exception ex) {
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float x = ev.getX();
        mDeltaX += Math.abs(x - mLastPressedX);
        mDispatchDeltaX = x - mLastPressedX;
        int deltaX = (int) (x - mLastPressedX);
        mLastPressedX = x;
        if (this.getInnerHorizonScrollView() == null) {
          try {
            mScrollTop = super.onTouchEvent(ev);
          } catch (Exception ex) {
          }
          mPageMoved = true;
        } else {
          // e.g. deltaX +12 with canScrollLeft true goes to setScrollOffset(12); a leftward delta
          // goes there only if the scroller cannot scroll right.
          if (this.getInnerHorizonScrollView().canScrollLeft()
              && (deltaX > 0 || !this.getInnerHorizonScrollView().canScrollRight())) {
            this.getInnerHorizonScrollView().setScrollOffset(deltaX);
          } else {
            try {
              mScrollTop = super.onTouchEvent(ev);
            } catch (Exception ex) {
            }
            mPageMoved = true;
          }
        }
        break;
      default:
        try {
          mScrollTop = super.onTouchEvent(ev);
        } catch (Exception ex) {
        }
        break;
    }
    // On the first page, with no inner scroller or one that is scrolling, the event counts as
    // consumed only if the latest move was not leftward.
    if (mScrollTop && getCurrentItem() == 0 && (this.getInnerHorizonScrollView() == null
        || this.getInnerHorizonScrollView().isScrolling())) {
      return mDispatchDeltaX >= 0;
    }
    else {
      return mScrollTop;
    }
  }

  private ISvlsViewPagerInnerHorizonScrollView getInnerHorizonScrollView() {
    // Children stay in insertion order, so the current page is the sub view laid out nearest to
    // the current item's left edge. Children that are not ISvlsViewPagerSubView are skipped.
    int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    // e.g. client width 1080, margin 0, left padding 0 and current item 2 give an expected left of
    // 2160.
    int expectedLeft = getPaddingLeft() + getCurrentItem() * (clientWidth + getPageMargin());
    ISvlsViewPagerSubView subView = null;
    int bestDistance = Integer.MAX_VALUE;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (!(child instanceof ISvlsViewPagerSubView)) {
        continue;
      }
      int distance = Math.abs(child.getLeft() - expectedLeft);
      if (distance < bestDistance) {
        bestDistance = distance;
        subView = (ISvlsViewPagerSubView) child;
      }
    }
    // Null when no child implements ISvlsViewPagerSubView.
    if (subView == null) {
      return null;
    }
    return subView.getInnerHorizonScrollView();
  }

  class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // If the pager did not move and an inner scroller exists, a leftward fling while it can
      // scroll right goes to the default; otherwise the inner scroller is flung by the negated
      // velocity and its offset cleared.
      if (!mPageMoved && getInnerHorizonScrollView() != null) {
        if (getInnerHorizonScrollView().canScrollRight() && velocityX < 0) {
          return super.onFling(e1, e2, velocityX, velocityY);
        }
        else {
          getInnerHorizonScrollView()
              .smoothScrollBy(-(int) velocityX);
          getInnerHorizonScrollView().setScrollOffset(0);
        }
      }
      else {
        return super.onFling(e1, e2, velocityX, velocityY);
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }
  }
}
