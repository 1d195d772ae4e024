/*
 * A vertical ScrollView used as the inner scroll target of the outer container: scrollY moves the
 * content by the negated delta, and isCanScrollUp is true whenever the view is scrolled away from
 * its top. When a scroll change leaves the last child's bottom exactly at the viewport bottom and
 * a listener was set through init(listener), the listener is notified instead of passing the
 * change to ScrollView.
 */
package com.dratevik.wildbirds.ui.svls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;

public class SvlsInnerScrollView extends ScrollView implements ISvlsInnerScrollListener {

  private IOnScrolledToBottomListener mOnScrolledToBottomListener;


  public SvlsInnerScrollView(Context context) {
    super(context);
    init(context);
  }

  public SvlsInnerScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SvlsInnerScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {

  }

  public void init(IOnScrolledToBottomListener scrolledToTopListener) {
    this.mOnScrolledToBottomListener = scrolledToTopListener;
  }

  @Override
  protected void onScrollChanged(int currentX, int currentY, int oldX, int oldY) {
    // Bottom is reached when the last child's bottom equals height plus scroll offset, e.g. bottom
    // 1500, height 800, scrollY 700; this needs at least one child.
    if (getChildAt(getChildCount() - 1).getBottom()
        - (getHeight() + getScrollY()) == 0 && mOnScrolledToBottomListener != null) {
      mOnScrolledToBottomListener.onScrolledToBottom();
    }
    else {
      super.onScrollChanged(currentX, currentY, oldX, oldY);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
  }

  public interface IOnScrolledToBottomListener {
    void onScrolledToBottom();
  }

  @Override
  public void scrollY(int dy) {
    // A positive dy, finger moving down, lowers the offset to show content nearer the top.
    this.scrollTo(getScrollX(), getScrollY() - dy);
  }

  @Override
  public boolean isCanScrollUp() {
    return getScrollY() == 0 ? false : true;
  }

}
