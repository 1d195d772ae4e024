/*
 * A list view that can be registered as the inner scroll target of the outer vertical container.
 * Its scrollY and fling hooks do nothing, and isCanScrollUp always reports false, so the outer
 * view scrolls itself back on downward drags instead of handing them here. isGetTop estimates the
 * list's scroll offset from the recorded heights of rows above the first visible one.
 */
package com.dratevik.wildbirds.ui.svls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.view.richview.WBListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class SvlsInnerListView extends WBListView implements ISvlsInnerScrollListener {
  /**
   * Row heights keyed by adapter position, recorded one row at a time as each becomes the first
   * visible row; unseen positions count as zero.
   */
  private Dictionary<Integer, Integer> mListViewItemHeights;


  public SvlsInnerListView(Context context) {
    super(context);
    mListViewItemHeights = new Hashtable<Integer, Integer>();
    init(context);
  }

  public SvlsInnerListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mListViewItemHeights = new Hashtable<Integer, Integer>();
    init(context);
  }

  public SvlsInnerListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mListViewItemHeights = new Hashtable<Integer, Integer>();
    init(context);
  }

  private void init(Context context) {
  }

  @Override
  public void scrollY(int dy) {

  }

  @Override
  public void fling(int velocity) {

  }

  @Override
  public boolean isCanScrollUp() {
    return false;
  }



  private boolean isGetTop() {
    boolean getTop = false;
    View view = getChildAt(0);
    if (view != null) {
      int top = -view.getTop();
      // Example: first visible position 2 with its view top at -30 and cached heights 100 and 80
      // for rows 0 and 1 gives 210, so not at top; only a total of 0 counts as top.
      mListViewItemHeights.put(getFirstVisiblePosition(), view.getHeight());
      for (int i = 0; i < getFirstVisiblePosition(); ++i) {
        if (mListViewItemHeights.get(i) != null) {
          top += mListViewItemHeights.get(i);
        }
      }
      if (top == 0) {
        getTop = true;
      }
    }
    return getTop;
  }
}
