/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets the user open or delete an
 * order. WBListDataLogic pages through OrderListBusiness 20 items at a time and feeds
 * OrderListAdapter, while a DataLoadingView shows loading and error states. Pulling down, or
 * receiving the local broadcast "action_update_order_status", reloads the list. A tap opens
 * OrderDetailActivity for the order's secondOrderUuid. A long press opens a CustomListDialog whose
 * listener removes the row locally and then sends an asynchronous delete request.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.OrderItem;
import com.dratevik.wildbirds.modules.common.api.buy.pay.DeleteSecondOrderHelper;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WbMsgDeleteSecondOrderReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private DataLoadingView mDataLoadingView;
	private WBListView mListView;
	private OrderListAdapter mAdapter;
	private OrderListBusiness mBusiness;
	/**
	 * Drives paging: it asks mBusiness for pages of 20 and holds the loaded WBItems that both
	 * click handlers index into.
	 */
	WBListDataLogic mListDataLogic;

	private CustomListDialog mCustomListDialog;

	SafeHandler mHandler;

	@Override
	protected String getPageName() {
		return "Page_MyOrderList";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ce);

		mHandler = new SafeHandler();

		// Registered here and unregistered in onDestroy, so reloads triggered from other screens
		// arrive only while this activity exists.
		WBBroadcastManager.registerLocalReceiver(mUpdateOrderStatusReceiver, new IntentFilter(
				"action_update_order_status"));

		mBusiness = new OrderListBusiness();
		mAdapter = new OrderListAdapter(this);

		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		mListDataLogic.setPageSize(20);

		initTitlebar();
		initView();

		mCustomListDialog = new CustomListDialog(this);
		// Whichever entry the user picks, mOnItemClickedListener ignores selectId and deletes the
		// order, so every entry in this array leads to deletion.
		mCustomListDialog.setItems(getResources().getStringArray(R.array.g));
		mCustomListDialog.setOnItemClickedListener(mOnItemClickedListener);
	}

	private void initTitlebar() {
		TextView titleTv = (TextView) findViewById(R.id.gy);
		titleTv.setText("我的订单");

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);

		// The first click handler retries by reloading the list; the second sends the user to the
		// system wireless settings when the failure is a missing network.
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(
				mDataLoadingView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListDataLogic != null)
					mListDataLogic.reload();
			}
		}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NetWorkUtils.openWirelessSettings();
					}
				});

		mListView = (WBListView) findViewById(R.id.hW);
		mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(findViewById(R.id.hN));
		mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
			@Override
			public void onRefresh() {
				// The reload starts 350 ms after the pull-down triggers rather than at once; the
				// posted task runs on mHandler, which onDestroy destroys.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListDataLogic.reload();
					}
				}, 350L);
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// OrderListBusiness.fetchCache returns null for every request, so nothing is served from a
		// cache by this business.
		mListDataLogic.loadCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		WBBroadcastManager.unregisterLocalReceiver(mUpdateOrderStatusReceiver);

		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}

		if (mHandler != null) {
			mHandler.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(101);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListDataLogic == null)
			return;

		StaUtils.trackPageEvent(getPageName(), "itemClick");

		// The list's head view takes adapter position 0, so the first order row, at position 1,
		// maps to item 0.
		WBItem item = mListDataLogic.getItem(position - 1); // 减去head view
		OrderDetailActivity.gotoPage(this, ((OrderItem) item.getData()).secondOrderUuid);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListDataLogic == null)
			return true;

		// The stored index already has the head view subtracted, so it lines up with
		// mListDataLogic's items, which mOnItemClickedListener looks up without further
		// adjustment.
		mCustomListDialog.setPosition(position - 1).show(); // 减去head view

		return true;
	}

	/**
	 * Any broadcast with the registered action triggers a full reload; the intent's contents are
	 * not read.
	 */
	private BroadcastReceiver mUpdateOrderStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic != null) {
				mListDataLogic.reload();
			}
		}
	};

	private CustomListDialog.OnItemClickedListener mOnItemClickedListener = new CustomListDialog.OnItemClickedListener() {
		@Override
		public void onItemClicked(int position, int selectId, Object extra) {
			// The bounds check guards against a row that disappeared between the long press and
			// the dialog choice, for example after a reload.
			if (mListDataLogic != null && position < mListDataLogic.getCount()) {
				WBItem item = mListDataLogic.getItem(position);
				if (item == null) {
					return;
				}

				// Without a connection it only shows a toast and returns before anything is
				// removed, so the list stays unchanged offline.
				if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
					UiUtils.showToast(OrderListActivity.this, R.string.dG, Toast.LENGTH_LONG);
					return;
				}

				Object obj = item.getData();
				if (obj == null || !(obj instanceof OrderItem)) {
					return;
				}

				OrderItem orderItem = (OrderItem) obj;

				// 本地删除
				mListDataLogic.removeItem(item);
				// The row is removed and the adapter refreshed before the request is sent, so it
				// disappears immediately; nothing here reads the request's outcome.
				mListDataLogic.getAdapter().notifyDataSetChanged();

				// 发送删除消息
				WbMsgDeleteSecondOrderReq req = new WbMsgDeleteSecondOrderReq();
				req.secondOrderUuid = orderItem.secondOrderUuid;
				DeleteSecondOrderHelper reqHelper = new DeleteSecondOrderHelper(req);

				ApiHandler handler = new ApiHandler();
				// The request is identified by the name "requestDeleteSecondOrder" and carries
				// only the order's secondOrderUuid.
				handler.sendAsync("requestDeleteSecondOrder", reqHelper);
			}
		}
	};
}
