/*
 * Outer vertical scroll container that splits one vertical drag between itself and an inner
 * scrollable registered through setSubviewScrollListener. The outer view scrolls up to
 * mMaxScrollUp; from there, upward drags and flings go to the inner view, while downward ones go
 * to the inner view as long as it reports it can scroll up, and otherwise move the outer view
 * back. In list mode, the current tab index and per-tab at-top flags, set through tabAt,
 * childAtTop and childNotAtTop, let onInterceptTouchEvent leave gestures to a page that is not at
 * its top. On release partway, the view snaps to one end based on the last drag direction.
 */
package com.dratevik.wildbirds.ui.svls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsListener;

public class SvlsScrollView extends ScrollView implements ISvlsListener {
  public static final int TAB_ONE = 0;
  public static final int TAB_TWO = 1;
  public static final int TAB_THREE = 2;
  public static final int TAB_FOUR = 3;
  public static final int TAB_FIVE = 4;

  private int mNowTab;
  /**
   * Largest offset scrollY allows; at or past it, upward drags go to the inner view.
   */
  private int mMaxScrollUp;
  private boolean mListViewModel;
  /**
   * Set by each intercepted move: true when the finger moved down since the previous event.
   */
  private boolean mIsScrollDown;
  private boolean mPageOneGetTop;
  private boolean mPageTwoGetTop;
  private boolean mPageThreeGetTop;
  private boolean mPageFourGetTop;
  private boolean mPageFiveGetTop;


  private Context mContext;
  private GestureDetector mGesture;
  /**
   * Signed finger travel summed since ACTION_DOWN in onInterceptTouchEvent, so opposing moves
   * cancel out.
   */
  private float mDeltaX;
  private float mDeltaY;
  private float mLastInterceptX;
  private float mLastInterceptY;
  /**
   * Last y seen in onTouchEvent; its move deltas are per event, not summed.
   */
  private float mLastTouchY;
  private int mTouchSlop;
  /**
   * True when the last scrollY got a negative dy, meaning the finger moved up; picks the snap end
   * on release.
   */
  private boolean mPullDown;
  private ISvlsInnerScrollListener mSubviewScrollListener;


  public SvlsScrollView(Context context) {
    super(context);
    init(context);
  }

  public SvlsScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SvlsScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    mNowTab = TAB_ONE;
    mMaxScrollUp = 0;
    // This 10 is replaced by the system's scaled slop at the end of init.
    mTouchSlop = 10;
    mListViewModel = false;
    mIsScrollDown = false;
    // Every tab starts as at its top, so list-mode interception is allowed until a page reports
    // otherwise.
    mPageOneGetTop = true;
    mPageTwoGetTop = true;
    mPageThreeGetTop = true;
    mPageFourGetTop = true;
    mPageFiveGetTop = true;
    mPullDown = true;
    mContext = context;
    mGesture = new GestureDetector(mContext, new ScrollGestureListener());
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setMaxScrollUp(int maxScrollUp) {
    this.mMaxScrollUp = maxScrollUp;
  }

  public void setSubviewScrollListener(ISvlsInnerScrollListener listener) {
    this.mSubviewScrollListener = listener;
  }

  /**
   * Negative dy, finger up, raises the offset, capped at mMaxScrollUp; e.g. offset 250, limit 300,
   * dy -80 gives 330, clamped to 300. The lower end is left to ScrollView's own clamping in
   * scrollTo.
   */
  public void scrollY(int dy) {
    if (dy < 0) {
      mPullDown = true;
    }
    else {
      mPullDown = false;
    }
    int dest = getScrollY() - dy;
    if (dest > mMaxScrollUp) {
      dest = mMaxScrollUp;
    }
    this.scrollTo(getScrollX(), dest);
  }

  /**
   * Reads the current tab's flag; an index outside 0..4 counts as at top.
   */
  private boolean notAtTop() {
    switch (mNowTab) {
      case 0:
        return !mPageOneGetTop;
      case 1:
        return !mPageTwoGetTop;
      case 2:
        return !mPageThreeGetTop;
      case 3:
        return !mPageFourGetTop;
      case 4:
        return !mPageFiveGetTop;
      default:
        return false;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Starts from ScrollView's own decision, which move events below can override.
    boolean movingTop = super.onInterceptTouchEvent(ev);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDeltaY = mDeltaX = 0;
        mLastInterceptX = ev.getX();
        mLastInterceptY = ev.getY();
        mLastTouchY = ev.getY();
        break;
      case MotionEvent.ACTION_UP:
        // On release, gives up the gesture when horizontal travel is at least vertical travel;
        // otherwise keeps ScrollView's answer.
        if (Math.abs(mDeltaX) < Math.abs(mDeltaY)) {
        }
        else {
          return false;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        boolean bwX = false;
        boolean bwY = false;
        float x = ev.getX();
        float y = ev.getY();
        mDeltaX += (x - mLastInterceptX);
        mDeltaY += (y - mLastInterceptY);
        // Direction comes from the latest step only, not the summed travel.
        if (y - mLastInterceptY <= 0) {
          mIsScrollDown = false;
        }
        else {
          mIsScrollDown = true;
        }
        mLastInterceptX = x;
        mLastInterceptY = y;
        if (Math.abs(mDeltaX) > mTouchSlop) {
          bwX = true;
        }
        if (Math.abs(mDeltaY) > mTouchSlop) {
          bwY = true;
        }
        // Once either axis passes the slop, intercept only when vertical travel dominates; e.g. dx
        // 4, dy 25 with slop 16 intercepts.
        if (bwX || bwY) {
          if (Math.abs(mDeltaX) < Math.abs(mDeltaY)) {
            movingTop = true;
          }
          else {
            movingTop = false;
          }
        }
        break;
    }
    // In list mode, a page off its top keeps the gesture; at or past the limit, only downward
    // moves are intercepted so upward ones reach the inner list.
    if (movingTop && mListViewModel) {
      if (this.notAtTop()) {
        return false;
      }
      if (getScrollY() >= mMaxScrollUp) {
        if (mIsScrollDown) {
          movingTop = true;
        }
        else {
          movingTop = false;
        }
        return movingTop;
      }
      else {
        return movingTop;
      }
    }
    else {
      return movingTop;
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN goes to ScrollView and sets the return value; moves are applied by hand.
    boolean mScrollTop = false;
    // Every event feeds the gesture detector first so flings reach ScrollGestureListener.
    mGesture.onTouchEvent(ev);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        float downY = ev.getY();
        mLastTouchY = downY;
        mScrollTop = super.onTouchEvent(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        float y = ev.getY();
        // Per-event delta truncated to int; e.g. y from 400.7 to 390.2 gives -10.
        int deltaY = (int) (y - mLastTouchY);
        mLastTouchY = y;
        // Finger moving up: the outer view scrolls until its limit, then the delta goes to the
        // inner view.
        if (deltaY < 0) {
          if (getScrollY() >= mMaxScrollUp && mSubviewScrollListener != null) {
            mSubviewScrollListener.scrollY(deltaY);
          } else {
            this.scrollY(deltaY);
          }
        } else if (mSubviewScrollListener != null
            && mSubviewScrollListener.isCanScrollUp()) {
          mSubviewScrollListener.scrollY(deltaY);
        }
        else {
          this.scrollY(deltaY);
        }
        break;
      case MotionEvent.ACTION_UP:
        int yDistance = getScrollY();
        // Released partway: snap fully to an end; e.g. limit 300, offset 120, last drag upward
        // gives 300.
        if (yDistance > 0 && yDistance < mMaxScrollUp) {
          if (!mPullDown) {
            this.customSmoothScrollTo(getScrollX(), 0);
          }
          else {
            this.customSmoothScrollTo(getScrollX(), mMaxScrollUp);
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        this.fling(0);
        break;
      default:
        this.fling(0);
        break;
    }
    return mScrollTop;
  }

  @Override
  public void switchToListModel(boolean listModel) {
    this.mListViewModel = listModel;
  }

  @Override
  public void tabAt(int index) {
    this.mNowTab = index;
  }

  @Override
  public void childAtTop(int index) {
    // Sets the current tab's flag from mNowTab; the index argument is not read.
    if (mNowTab == 0) {
      mPageOneGetTop = true;
    }
    else if (mNowTab == 1) {
      mPageTwoGetTop = true;
    }
    else if (mNowTab == 2) {
      mPageThreeGetTop = true;
    }
    else if (mNowTab == 3) {
      mPageFourGetTop = true;
    }
    else if (mNowTab == 4) {
      mPageFiveGetTop = true;
    }
  }

  @Override
  public void childNotAtTop(int index) {
    if (mNowTab == 0) {
      mPageOneGetTop = false;
    }
    else if (mNowTab == 1) {
      mPageTwoGetTop = false;
    }
    else if (mNowTab == 2) {
      mPageThreeGetTop = false;
    }
    else if (mNowTab == 3) {
      mPageFourGetTop = false;
    }
    else if (mNowTab == 4) {
      mPageFiveGetTop = false;
    }
  }

  /**
   * Jumps without animation; SvlsVerticalSmoothScrollView replaces this to animate the release
   * snap.
   */
  public void customSmoothScrollTo(int x, int y) {
    this.scrollTo(x, y);
  }


  class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // velocityY is negative when the finger moves up; negated, it has the sign ScrollView.fling
      // uses for raising the offset.
      int speed = -(int) velocityY;
      // Upward flings go to the inner view only once the outer view is at its limit; downward ones
      // only while the inner view can scroll up.
      if (velocityY < 0) {
        if (getScrollY() >= mMaxScrollUp) {
          if (mSubviewScrollListener != null) {
            mSubviewScrollListener.fling(speed);

          }
        }
      }
      else {
        if (mSubviewScrollListener != null &&
            mSubviewScrollListener.isCanScrollUp()) {
          mSubviewScrollListener.fling(speed);
        }
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }
  }

}
