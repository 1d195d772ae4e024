/*
 * Keeps the activity's current index and tab highlight in step when the user swipes between pages;
 * only page selection matters, so the scroll callbacks do nothing.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.support.v4.view.ViewPager;

class PageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final SelfPictureActivity activity;

  PageChangeListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    // TabClickListener handles the reverse direction, from tab tap to page.
    activity.mCurrentIndex = position;
    activity.mTabNavigation.setSelected(position);
  }
}
