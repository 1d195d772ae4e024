/*
 * Moves the pager to the tapped tab's page and records it as the current index; tab position 0
 * maps to hot and 1 to new.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.view.View;

import com.dratevik.wildbirds.ui.view.TabNavigationView;

class TabClickListener
  implements TabNavigationView.TabNavigationItemClickListener
{
  final SelfPictureActivity activity;

  TabClickListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(View view, int position)
  {
    activity.mViewPager.setCurrentItem(position);
    activity.mCurrentIndex = position;
  }
}
