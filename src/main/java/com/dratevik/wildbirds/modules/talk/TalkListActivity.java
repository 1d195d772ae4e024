/*
 * Shows a pull-to-refresh list of talk topics whose pages come from TalkListBusiness through a
 * WBListDataLogic, with TalkListAdapter drawing the rows. onCreate builds the business, adapter
 * and data logic before initView binds them to the list view. initView ends by loading the cached
 * first page. Tapping a row opens DetailActivity with that row's TalkItem, and onDestroy destroys
 * both the handler and the data logic.
 */
package com.dratevik.wildbirds.modules.talk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 话题列表页
 */
public class TalkListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TalkListAdapter mAdapter;

	private WBListView mListView;

	private DataLoadingView mDataLoadingView;

	WBListDataLogic mListDataLogic;

	private TalkListBusiness mBusiness;

	SafeHandler mHandler;

	@Override
	protected String getPageName() {
		return "Page_Hotspot";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di);
		mHandler=new SafeHandler();
		mBusiness = new TalkListBusiness();
		mAdapter = new TalkListAdapter(this);
		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		// The data logic pulls pages from mBusiness through IListLogic; if it passes this size as
		// the count to fetchList, an offset of 40 becomes page index 2.
		mListDataLogic.setPageSize(20);

		initTitlebar();

		initView();

	}

	private void initTitlebar() {

		// 加载标题
		String title = getIntent().getStringExtra("title");
		if (StringUtil.isBlank(title)) {
			// A missing or blank title extra falls back to this default.
			title = "话题";
		}

		((TextView) findViewById(R.id.gy)).setText(title);
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		mListView = (WBListView) findViewById(R.id.hW);
		mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);

		/* 数据加载状态监听 */
		WBListDataLogic.DefaultStateListener lis = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListDataLogic != null) {
					mListDataLogic.reload();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.openWirelessSettings();
			}
		});

		// The state listener drives mDataLoadingView: its first click handler reloads the list and
		// its second opens the wireless settings.
		mListView.bindDataLogic(mAdapter, mListDataLogic, lis);
		mListView.setOnItemClickListener(this);
		// 下拉刷新
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(findViewById(R.id.hN));
		mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
			@Override
			public void onRefresh() {
				// The reload runs 350 ms after the pull-down refresh fires, posted through
				// mHandler, which onDestroy destroys.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListDataLogic.reload();
					}
				}, 350);
			}
		});

		// Loading starts only after bindDataLogic, so the adapter and state listener are attached
		// before the first cached page is requested.
		mListDataLogic.loadCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.destroy();
		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gm:
				processMessage(102);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListDataLogic != null) {
			// The tapped position is shifted down by one before lookup, so list position 1 reads
			// data item 0; the null check skips positions that yield no item.
			WBItem item = mListDataLogic.getItem(position - 1);
			if (item != null) {
				// 进入话题详情
				DetailActivity.gotoDetail(this, (TalkItem) item.getData());
			}
		}
	}
}
