/*
 * Builds and drives the follower list view for FansActivity. The constructor wires an adapter, a
 * FansBusiness data source with 20 items per page, the inflated layout, and the list view with a
 * loading-state view and pull-down refresh. After that it asks for a cache load. Reloads come from
 * three places: pull-down refresh, "action_attention" broadcasts, and refresh(). onDestroy nulls
 * mListDataLogic, and every reload path checks for that null, so late triggers after destruction
 * do nothing. Item clicks are forwarded as EVENT_ITEM_CLICKED carrying the clicked user's data.
 */
package com.dratevik.wildbirds.modules.user.fansattention.fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.fansattention.FansAttentionAdapter;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;

public class FansController extends BaseController implements AdapterView.OnItemClickListener {

	/**
	 * Any change in follow state reloads the list so follower entries stay current.
	 */
	private BroadcastReceiver mAttentionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic != null) {
				mListDataLogic.reload();
			}
		}
	};

	private FansAttentionAdapter mAdapter;
	private FansBusiness mBusiness;
	WBListDataLogic mListDataLogic;
	private View mView;
	private WBListView mListView;
	private DataLoadingView mDataLoadingView;

	SafeHandler mHandler = new SafeHandler();

	public FansController(Context context) {
		super(context);

		// This registration must be undone in onDestroy, which owns its removal.
		WBBroadcastManager.registerLocalReceiver(mAttentionBroadcastReceiver, new IntentFilter("action_attention"));

		//1、init adapter
		mAdapter = new FansAttentionAdapter(context);
		mAdapter.setController(this);

		//2、init bussness , listDataLogic
		mBusiness = new FansBusiness();
		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		// With 20 per page, FansBusiness receives count 20, so start 20 maps to page 1.
		mListDataLogic.setPageSize(20);

		//3、init view
		mView = View.inflate(context, R.layout.aJ, null);

		//4、init listView, 数据载入控制器，下拉刷新控制器都在里面处理完成了
		mDataLoadingView = (DataLoadingView)mView.findViewById(R.id.cf);
		// The loading view shows list state. Clicking through its network-error action opens the
		// device's wireless settings.
		WBListDataLogic.DefaultStateListener defaultStateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.openWirelessSettings();
			}
		});
		mListView = (WBListView)mView.findViewById(R.id.hW);
		// Binding ties the adapter, data logic and state listener together, so loads through
		// mListDataLogic fill this list.
		mListView.bindDataLogic(mAdapter, mListDataLogic, defaultStateListener);
		mListView.setOnItemClickListener(this);
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
		mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
			@Override
			public void onRefresh() {
				// The reload is delayed by 350 ms after the pull-down fires. The runnable checks
				// for null again because the controller may be destroyed in between.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mListDataLogic != null) {
							mListDataLogic.reload();
						}
					}
				}, 350);
			}
		});

		//5、加载缓存
		mListDataLogic.loadCache();
	}

	@Override
	public View getContentView() {
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		WBBroadcastManager.unregisterLocalReceiver(mAttentionBroadcastReceiver);
		if (mListDataLogic != null) {
			mListDataLogic.destroy();
			mListDataLogic = null;
		}
	}

	/**
	 * FansActivity.processMessageDelegate matches this value to open the clicked user's page.
	 */
	public static final int EVENT_ITEM_CLICKED = 1001;
	public void refresh() {
		if (mListDataLogic != null) {
			mListDataLogic.reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
            StaUtils.trackPageEvent(getPageName(), "itemClick");
			// The list position is shifted down by one to get the adapter index, so position 1
			// reads item 0. The item's data is assumed to be a WbMsgUserItemDO.
			WbMsgUserItemDO data = (WbMsgUserItemDO) mAdapter.getItem(position - 1).getData();
			processMessage(EVENT_ITEM_CLICKED, data);
		}
	}

    /**
     * This is null until FansActivity calls setPageName, and it only tags item-click tracking.
     */
    private String mPageName;

    private String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

}
