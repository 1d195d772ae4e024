/*
 * Shows one category as a set of swipeable tabs, each holding a content list. gotoPage starts it
 * with a category id and a label; onCreate reads both, closes at once if the label is blank, then
 * sets the title, builds an empty pager and asks the server for that category's sliding labels.
 * The reply reaches mOnDataReceivedListener, which moves to the UI thread and calls
 * initNavigation. initNavigation hands the labels to MyFragmentPagerAdapter, which makes one
 * CategoryListV2Fragment per label from the category id and that label's id. A failed reply or an
 * empty list shows an error toast and closes the activity.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.GetSlidingLabelListByCategoryHelper;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.WbMsgGetSlidingLabelListByCategoryReq;
import com.dratevik.wildbirds.modules.video.api.WbMsgSlidingLabelItemDO;
import com.dratevik.wildbirds.ui.view.categorytab.CategoryTabBottomStrip;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class CategoryListV2Activity extends BaseFragmentActivity implements View.OnClickListener {
	private long mCategoryId;

	/**
	 * label name
	 */
	private String mLabel;

	private ViewPager mViewPager;
	private CategoryTabBottomStrip mTabStrip;

	private MyFragmentPagerAdapter mPagerAdapter;

	/**
	 * A null context or blank label returns without starting anything; onCreate checks the label
	 * again because the activity can also be started by other intents.
	 */
	public static void gotoPage(Context context,long categoryId,String label) {
		if (context == null || StringUtil.isBlank(label))
			return;
		Intent intent = new Intent(context, CategoryListV2Activity.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("label", label);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.U);
		// A missing id reads as 0, and 0 is still sent as the request's typeId.
		mCategoryId = getIntent().getLongExtra("category_id",0);
		mLabel = getIntent().getStringExtra("label");
		if (StringUtil.isBlank(mLabel)) {
			finish();
			return;
		}
		initTitlebar();
		initView();
		// This must follow initView, because the reply ends in initNavigation, which uses
		// mPagerAdapter and mTabStrip.
		requestSlidingLabel(mCategoryId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mViewPager is still null when onCreate finished early on a blank label.
		if (mViewPager != null) {
			mViewPager.clearOnPageChangeListeners();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
			// The only click handled is the title-bar view gm, made visible in initTitlebar; it is
			// forwarded to processMessage as message 102.
			case R.id.gm:
				processMessage(102);
				break;
		}
	}

	private void initTitlebar() {
		TextView textView = (TextView) findViewById(R.id.oH).findViewById(R.id.gy);
		textView.setText(mLabel);

		findViewById(R.id.oH).findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.oH).findViewById(R.id.gm).setOnClickListener(this);
	}




	private void initView() {
		mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mTabStrip = (CategoryTabBottomStrip) findViewById(R.id.aF);
		mViewPager = (ViewPager) findViewById(R.id.rJ);
		mViewPager.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mViewPager);
	}


	private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(int errorCode, int sequence, Object... data) {
			// The reply may arrive on another thread, so both branches post to the UI thread
			// before touching views; once the activity is finishing, the reply is dropped.
			if (isFinishing())
				return;
			if (errorCode == 0 && data != null) {
				// The label list is expected as the first element of data, so a success must carry
				// at least one element.
				final List<WbMsgSlidingLabelItemDO> list = (List<WbMsgSlidingLabelItemDO>)data[0];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initNavigation(list);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiUtils.showToast(CategoryListV2Activity.this,"获取数据错误！");
						finish();
					}
				});
			}
		}
	};

	/**
	 * The adapter gets the labels before both notifications, and the tab strip is notified after
	 * the pager so it reads the new page count and titles.
	 */
	final void initNavigation(List<WbMsgSlidingLabelItemDO> list) {
		if (list == null || list.isEmpty()) {
			UiUtils.showToast(CategoryListV2Activity.this,"获取数据错误！");
			finish();
			return;
		}
		mPagerAdapter.setLabels(list);
		mPagerAdapter.notifyDataSetChanged();
		mTabStrip.notifyDataSetChanged();
	}

	private void requestSlidingLabel(long categoryId) {
		WbMsgGetSlidingLabelListByCategoryReq req = new WbMsgGetSlidingLabelListByCategoryReq();
		req.typeId = categoryId;

		GetSlidingLabelListByCategoryHelper helper = new GetSlidingLabelListByCategoryHelper(req);
		helper.setListener(mOnDataReceivedListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetSlidingLabelListByCategoryHelper", helper);
	}

	/**
	 * The pager has no pages until setLabels is called, because getCount returns 0 while labels is
	 * null.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private List<WbMsgSlidingLabelItemDO> labels;
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public void setLabels(List<WbMsgSlidingLabelItemDO> labels) {
			this.labels = labels;
		}
		@Override
		public int getCount() {
			return labels == null? 0 : labels.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return labels == null? null : labels.get(position).label;
		}
		@Override
		public Fragment getItem(int position) {
			WbMsgSlidingLabelItemDO wmslido = labels == null? null : labels.get(position);
			// A null entry in the label list gives a null fragment rather than an exception here.
			return wmslido == null? null : CategoryListV2Fragment.newInstance(mCategoryId,wmslido.id);
		}
	}
}
