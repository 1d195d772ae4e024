/*
 * Builds the followed-users list view and its loading logic. The constructor wires a
 * FansAttentionAdapter, an AttentionBusiness data source and a WBListDataLogic with 20-row pages
 * into a pull-to-refresh WBListView, then asks for cached data. The list reloads after a 350 ms
 * delay on pull-down, on a local "action_attention" broadcast, and when the host calls refresh.
 * Tapping a row raises EVENT_ITEM_CLICKED with that row's user item. onDestroy drops the list
 * logic, and after that the broadcast and refresh paths do nothing.
 */
package com.dratevik.wildbirds.modules.user.fansattention.attention;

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
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;

public class AttentionController extends BaseController implements
		AdapterView.OnItemClickListener {
	/**
	 * The host handles this message code to open a user page; the tapped WbMsgUserItemDO is its
	 * only parameter.
	 */
	public final static int EVENT_ITEM_CLICKED = 1001;
    private String mPageName;

	public AttentionController(Context mContext) {
		super(mContext);

		// The receiver field is already set here, because Java runs field initializers before the
		// constructor body regardless of where they appear in the source. The same holds for
		// mHandler, which is used below.
		WBBroadcastManager.registerLocalReceiver(
				mAttentionBroadcastReceiver, new IntentFilter(
						"action_attention"));

		mAdapter = new FansAttentionAdapter(mContext);
		mAdapter.setController(this);

		mBusiness = new AttentionBusiness();
		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		mListDataLogic.setPageSize(20);

		mView = View.inflate(mContext, R.layout.L, null);
		mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.cf);
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(
				mDataLoadingView, null, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NetWorkUtils.openWirelessSettings();
					}
				});

		mListView = (WBListView) mView.findViewById(R.id.hW);
		mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		mListView.setOnItemClickListener(this);
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
		mListView
				.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
					@Override
					public void onRefresh() {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListDataLogic.reload();
							}
						}, 350);
					}
				});

		mListDataLogic.loadCache();
	}

	private BroadcastReceiver mAttentionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic != null) {
				mListDataLogic.reload();
			}
		}
	};
	WBListDataLogic mListDataLogic;
	SafeHandler mHandler = new SafeHandler();

	private FansAttentionAdapter mAdapter;
	private AttentionBusiness mBusiness;
	private WBListView mListView;
	private View mView;
	private DataLoadingView mDataLoadingView;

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
			// Setting the field to null turns later broadcast and refresh calls into no-ops,
			// because both check it first.
			mListDataLogic = null;
		}
	}

	public void refresh() {
		if (mListDataLogic != null) {
			mListDataLogic.reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long l) {
		if (mAdapter == null) {
			return;
		}
		StaUtils.trackPageEvent(getPageName(), "itemClick");
		// the list has a pull-down header at position 0
		int position = pos - 1;
		// The first user row arrives as pos 1 and maps to adapter index 0.
		WBItem item = mAdapter.getItem(position);
		if (item != null) {
			// The cast assumes every adapter item holds a WbMsgUserItemDO; a null payload raises
			// no event.
			WbMsgUserItemDO mUserDO = (WbMsgUserItemDO) item.getData();
			if (mUserDO != null) {
				processMessage(EVENT_ITEM_CLICKED, mUserDO);
			}
		}
	}

    private String getPageName() {
        // The value is null until setPageName is called. The activity sets it right after
        // constructing the controller, so tracking events carry the activity's page name.
        return mPageName;
    }

    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }
}
