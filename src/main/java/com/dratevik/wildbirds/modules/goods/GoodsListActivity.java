/*
 * Shows one category's goods as a paged two-column list and keeps the rows it holds in step with
 * local broadcasts about comment counts, likes, favorites and follows. onCreate reads a title and
 * a category id from the launching intent and finishes at once if either is blank. It then
 * registers four receivers, plugs a GoodsBusiness into a WBListDataLogic, and binds that to the
 * list view with a loading-state view and pull-to-refresh. Each receiver walks the rows held by
 * the data logic and changes the matching cells in place. onDestroy unregisters the receivers and
 * destroys the data logic and handler, and message 1001 tracks a tapped goods item, then opens its
 * detail page.
 */
package com.dratevik.wildbirds.modules.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.BiserialGoodsUiItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 商品列表页面
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Owns the loaded rows and the adapter that the receivers read; it is null until onCreate
	 * builds it, so every receiver checks it first.
	 */
	WBListDataLogic mListDataLogic;

	/**
	 * Runs the delayed pull-to-refresh reload; destroying it in onDestroy stops any pending
	 * reload.
	 */
	SafeHandler mHandler;
	private WBListView mListView;
	private DataLoadingView mDataLoadingView;

	/**
	 * Both values come from the intent extras "title" and "category_id" and must be non-blank, or
	 * the activity finishes.
	 */
	private String mTitle;
	private String mCategoryId;

	private GoodsBusiness mBusiness;
	private GoodsAdapter mAdapter;

	/**
	 * “评论数改变”广播 action="action_update_comment_count";
	 * 参数key="key_type";
	 * 参数key="key_item_id";参数value=itemId
	 */
	private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receivers are registered in onCreate before this field is assigned, so a
			// broadcast with no data logic yet is dropped here.
			if (mListDataLogic == null) {
				return;
			}

			String type = intent.getStringExtra("key_type");
			String itemId = intent.getStringExtra("key_item_id");
			if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
				// key_type or key_item_id 不能为空
				return;
			}

			// 数据列表
			ArrayList<WBItem> items = mListDataLogic.getItems();
			if (items == null || items.isEmpty()) {
				return;
			}

			// Matching is by typeId alone, and the loop breaks at the first hit, so only one cell
			// gains a comment: for itemId "42" with a left cell of typeId 42, commentNumber goes
			// from 3 to 4. A non-numeric id makes Long.valueOf throw.
			for (WBItem wbItem : items) {
				// Every list item is assumed to hold a BiserialGoodsUiItem, a row of a left and a
				// right cell, either of which may be null.
				BiserialGoodsUiItem data = (BiserialGoodsUiItem) wbItem.getData();
				if (data != null) {
					if (data.left != null && data.left.typeId == Long.valueOf(itemId)) {// 左边
						data.left.commentNumber++;
						break;
					} else if (data.right != null && data.right.typeId == Long.valueOf(itemId)) {// 右边
						data.right.commentNumber++;
						break;
					}
				}
			}

			// 通知数据列表
			mListDataLogic.getAdapter().notifyDataSetChanged();
		}
	};

	/**
	 * “赞改变”广播 action="action_update_support";
	 * 参数key="key_type";
	 * 参数key="key_action";参数value="add";
	 * 参数key="key_item_id";参数value=itemId
	 */
	private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter is also checked here because it is notified inside the loop rather than
			// once after it.
			if (mListDataLogic == null || mListDataLogic.getAdapter() == null) {
				return;
			}

			String type = intent.getStringExtra("key_type");
			String itemId = intent.getStringExtra("key_item_id");
			String action = intent.getStringExtra("key_action");
			if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
				// key_type or key_item_id 不能为空
				return;
			}

			// 数据列表
			ArrayList<WBItem> items = mListDataLogic.getItems();
			if (items == null || items.isEmpty()) {
				return;
			}

			for (WBItem wbItem : items) {
				BiserialGoodsUiItem data = (BiserialGoodsUiItem) wbItem.getData();
				if (data != null) {
					// Unlike the comment receiver, a match also needs the "key_type" extra to
					// equal the cell's type as text.
					if (data.left != null && data.left.typeId == Long.valueOf(itemId) && type.equals(String.valueOf(data.left.type))) {// 左边
						if ("add".equals(action)) {
							// isSupported keeps a repeated "add" from counting twice:
							// supportNumber goes from 5 to 6 once, and a second broadcast leaves
							// it at 6.
							if (!data.left.isSupported) {
								data.left.supportNumber++;
								data.left.isSupported = true;
							}
							mListDataLogic.getAdapter().notifyDataSetChanged();
						}
						// The loop stops after the first matching cell whatever the action, and
						// only "add" triggers a redraw.
						break;
					} else if (data.right != null && data.right.typeId == Long.valueOf(itemId) && type.equals(String.valueOf(data.right.type))) {// 右边
						if ("add".equals(action)) {
							if (!data.right.isSupported) {
								data.right.supportNumber++;
								data.right.isSupported = true;
							}
							mListDataLogic.getAdapter().notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * “收藏改变”广播 action="action_update_favorites";
	 * 参数key="key_type";
	 * 参数key="key_action";参数value="add/remove";
	 * 参数key="key_item_id";参数value=itemId
	 */
	private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic == null) {
				return;
			}

			String type = intent.getStringExtra("key_type");
			String itemId = intent.getStringExtra("key_item_id");
			String action = intent.getStringExtra("key_action");
			if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
				// key_type or key_item_id 不能为空
				return;
			}

			// 数据列表
			ArrayList<WBItem> items = mListDataLogic.getItems();
			if (items == null || items.isEmpty()) {
				return;
			}

			for (WBItem wbItem : items) {
				BiserialGoodsUiItem data = (BiserialGoodsUiItem) wbItem.getData();
				if (data != null) {
					// Any action other than "add" or "remove" leaves isCollected unchanged, but it
					// still ends the search.
					if (data.left != null && data.left.typeId == Long.valueOf(itemId)) {// 左边
						if ("add".equals(action)) {
							data.left.isCollected = true;
						} else if ("remove".equals(action)) {
							data.left.isCollected = false;
						}
						break;
					} else if (data.right != null && data.right.typeId == Long.valueOf(itemId)) {// 右边
						if ("add".equals(action)) {
							data.right.isCollected = true;
						} else if ("remove".equals(action)) {
							data.right.isCollected = false;
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * “关注”和“取消关注”广播 action="action_attention";
	 * 参数key="key_username";参数value=username;
	 * 参数key="key_action";参数value="add/cancel"
	 */
	private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic == null) {
				return;
			}

			String username = intent.getStringExtra("key_username");
			String action = intent.getStringExtra("key_action");
			if (StringUtil.isBlank(username) || StringUtil.isBlank(action)) {
				// key_username or key_action 不能为空
				return;
			}

			// 数据列表
			ArrayList<WBItem> items = mListDataLogic.getItems();
			if (items == null || items.isEmpty()) {
				return;
			}

			// This loop has no break: every row is visited, because the same user can appear in
			// many cells.
			for (WBItem wbItem : items) {
				BiserialGoodsUiItem data = (BiserialGoodsUiItem) wbItem.getData();
				// Both cells of the row are checked.
				for (BaseItem cell : new BaseItem[] {data.left, data.right}) {
					// Only cells whose type is 0 take part; isAttention is stored as 1 or 0.
					if (cell != null && cell.type == 0 && username.equals(cell.userName)) {
						if ("add".equals(action)) {
							cell.isAttention = 1;
						} else if ("cancel".equals(action)) {
							cell.isAttention = 0;
						}
					}
				}
			}

			// 通知数据列表
			mListDataLogic.getAdapter().notifyDataSetChanged();
		}
	};

	@Override
	protected String getPageName() {
		// Also used as the page name for the item-click statistics event.
		return "Page_GoodList";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af);

		mTitle = getIntent().getStringExtra("title");
		mCategoryId = getIntent().getStringExtra("category_id");
		// Returning right after finish() skips every registration and view setup below.
		if (StringUtil.isBlank(mTitle) || StringUtil.isBlank(mCategoryId)) {
			finish();
			return;
		}
		initTitlebar();

		mHandler = new SafeHandler();

		// 注册"评论数改变"广播
		WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter(
				"action_update_comment_count"));
		// 注册"赞改变"广播
		WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter(
				"action_update_support"));
		// 注册"收藏改变"广播
		WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter(
				"action_update_favorites"));
		// 注册“关注”和“取消关注”广播
		WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter(
				"action_attention"));

		// The category id is parsed as a long, so a non-numeric extra throws here.
		mBusiness = new GoodsBusiness(Long.valueOf(mCategoryId));
		mAdapter = new GoodsAdapter(this);

		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		// Ten items are requested per page.
		mListDataLogic.setPageSize(10);

		mListView = (WBListView) findViewById(R.id.hW);
		mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
		// The first click listener retries by reloading the list; the second opens the device's
		// wireless settings.
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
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

		mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		// 设置支持下拉刷新
		mListView.enableDownRefresh(true);
		// 设置下拉刷新句柄
		mListView.setPullDownHeadView(findViewById(R.id.hN));
		mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
			@Override
			public void onRefresh() {
				// The reload is posted 350 ms later through the SafeHandler.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListDataLogic.reload();
					}
				}, 350);
			}
		});

		// 读取数据缓存
		mListDataLogic.loadCache();
	}

	private void initTitlebar() {
		((TextView) findViewById(R.id.gy)).setText(mTitle);
		// The gm view starts hidden or gone in the layout state this code assumes and is shown
		// here; it and oN both route to this activity's onClick.
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
		findViewById(R.id.oN).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering all four receivers here matches the four registrations in onCreate.
		super.onDestroy();

		// 注销"评论数改变"广播
		WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
		// 注销"赞改变"广播
		WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
		// 注销"收藏改变"广播
		WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
		// 注销“关注”和“取消关注”广播
		WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);

		// 内存回收
		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}
		if (mHandler != null) {
			mHandler.destroy();
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks on views other than gm and oN are ignored.
		int id = view.getId();
		switch (id) {
		case R.id.gm:
			// Message 101 goes through processMessage; this class handles only 1001, so 101 falls
			// through to the base class.
			processMessage(101);
			break;
		case R.id.oN:
			if (mListView != null) {
				// Scrolls the list back to its first item.
				mListView.backToTop();
			}
			break;
		}
	}

	@Override
	protected boolean processMessageDelegate(int what, Object... args) {
		switch (what) {
		// Expects args of a GoodsItem, an Integer row and an Integer column.
		case 1001: {
			try {
				if (args == null) {
					// A null args array is reported as handled without tracking or navigation.
					return true;
				}
				GoodsItem goodItem = (GoodsItem) args[0];
				int row = (Integer) args[1];
				int column = (Integer) args[2];

				Map<String, String> params = new HashMap<String, String>();
				// The flat index treats the grid as two columns per row: row 3, column 1 gives 3 *
				// 2 + 1 = 7.
				params.put("index", String.valueOf(row * 2 + column));
				params.put("isUgc", String.valueOf(goodItem.isUgc));
				params.put("type", String.valueOf(goodItem.type));
				params.put("typeId", String.valueOf(goodItem.typeId));
				params.put("title", goodItem.title);
				StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);

				DetailActivity.gotoDetail(GoodsListActivity.this, goodItem);
			} catch (Throwable t) {
				WBLog.logException(t);
			}
		}
			// 1001 is reported as handled whether or not tracking and navigation succeeded.
			return true;

		default:
			// Every other message id is passed to BaseActivity.
			return super.processMessageDelegate(what, args);
		}
	}

}
