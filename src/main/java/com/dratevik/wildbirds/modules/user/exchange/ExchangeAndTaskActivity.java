/*
 * Shows a screen of exchangeable goods in a horizontal list above a list of coin-earning tasks,
 * each filled by its own asynchronous API request. Each request's response callback records a load
 * state in a shared field and then decides the single loading view's state from both fields, so
 * the two callbacks can arrive in either order. A login broadcast starts both requests, or closes
 * the screen if login was cancelled, and a share broadcast marks a good as shared. Exchange taps
 * arrive as message 1001 through processMessageDelegate. They pass client-side checks that may
 * start a share flow or send an exchange request, and the request's result code is mapped to a
 * toast.
 */
package com.dratevik.wildbirds.modules.user.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.api.user.exchange.ExchangeGoodHelper;
import com.dratevik.wildbirds.modules.common.api.user.exchange.GetExchangeListHelper;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeGoodReq;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.modules.common.api.user.task.GetTaskListHelper;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.TaskUtils;
import com.dratevik.wildbirds.modules.user.exchange.exchange.ExchangeGoodAdapter;
import com.dratevik.wildbirds.modules.user.exchange.task.TaskAdapter;
import com.dratevik.wildbirds.modules.user.info.FillAddressActivity;
import com.dratevik.wildbirds.modules.user.rank.RankActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.HorizontalListView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * Hosts the goods and task lists, handles title bar clicks and runs the exchange and share flow
 * for goods.
 */
public class ExchangeAndTaskActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected String getPageName() {
		// Used both as the statistics page name for every click event logged here and as the page
		// name attached to shares.
		return "Page_CoinExchange";
	}

	ListView mTaskListView;

	HorizontalListView mHorizontalListView;
	DataLoadingView mDataLoadingView;
	TaskAdapter mTaskAdapter;
	ExchangeGoodAdapter mExchangeGoodAdapter;

	/**
	 * Both services are looked up by string key when the instance is built and cast to their
	 * concrete types, so they are ready before onCreate runs.
	 */
	private Picasso picasso = (Picasso) ServiceProxyFactory.getInstance().getService("picasso");
	private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance()
			.getService("user_info");
	
	/**
	 * Load states used by both lists. Each list moves from DATA_LOADING to one of the three other
	 * values when its response arrives.
	 */
	private static final int DATA_LOADING = 0;
	private static final int DATA_LOAD_SUCCESS = 1;
	private static final int DATA_LOAD_FAILED = 2;
	private static final int NO_DATA = 3;
	/**
	 * Both fields start at 0, which equals DATA_LOADING, so before any response each list counts
	 * as still loading.
	 */
	int mExchangeGoodListLoadStatus;
	int mTaskListLoadStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aq);
		// Both receivers are registered here and unregistered in onDestroy, so they stay active
		// for the whole life of the activity.
		WBBroadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("action_login"));
		WBBroadcastManager.registerReceiver(mExchangeShareApiReceiver, new IntentFilter("action_share_api"));
		// The adapters must exist before initView, because initView binds them to the list views.
		mExchangeGoodAdapter = new ExchangeGoodAdapter(this);
		mExchangeGoodAdapter.setController(this);
		mTaskAdapter = new TaskAdapter(this);
		initTitlebar();
		initView();

		// 加载交换物品列表信息和任务列表信息
		mDataLoadingView.dataLoading();
		
		// When logged out, nothing is requested here. Both lists are loaded later from
		// mLoginReceiver on login success, and until then the loading view stays in its loading
		// state.
		if (!mUserInfoManager.isLoggedIn()) {
			LoginEntry.startLogin(this);
		} else {
			requestGetExchangeList();
			requestGetTaskList();
		}
	}

	private void initTitlebar() {
		// The left view and the right text get this activity as click listener, and onClick tells
		// them apart by id.
		TextView exchangeCoinTitlebarTitle = (TextView) findViewById(R.id.ep);
		exchangeCoinTitlebarTitle.setText("我的金币");

		View titlebarLeft = findViewById(R.id.ej);
		titlebarLeft.setVisibility(View.VISIBLE);
		titlebarLeft.setOnClickListener(this);

		TextView titlebarRightDesc = (TextView) findViewById(R.id.en);
		titlebarRightDesc.setVisibility(View.VISIBLE);
		titlebarRightDesc.setText("排行榜");
		titlebarRightDesc.setOnClickListener(this);
	}

	private void initView() {
		mDataLoadingView = (DataLoadingView) findViewById(R.id.bg);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.ew);
		mHorizontalListView.setAdapter(mExchangeGoodAdapter);
		mHorizontalListView.setOnItemClickListener(mOnExchangeItemClickListener);

		mTaskListView = (ListView) findViewById(R.id.fr);
		// The header is added before setAdapter and marked not selectable, so task rows start at
		// list position 1. The task click handler relies on this offset.
		mTaskListView.addHeaderView(getHeaderView(), null, false);
		mTaskListView.setAdapter(mTaskAdapter);
		mTaskListView.setOnItemClickListener(mOnTaskItemClickListener);
	}

	private View getHeaderView() {
		TextView textView = new TextView(this);
		// The header is 40dp high, converted to pixels. Only the left padding is changed, to 12dp,
		// and the other paddings are kept.
		textView.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dip2px(40)));
		textView.setPadding(UiUtils.dip2px(12), textView.getPaddingTop(), textView.getPaddingRight(),
				textView.getPaddingBottom());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setBackgroundResource(R.color.cd);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setTextColor(getResources().getColor(R.color.e));
		textView.setText("赚币任务");
		return textView;
	}

	/**
	 * The state is reset to DATA_LOADING before the request so that the task callback, if it
	 * finishes first, leaves the loading view up until this list has an answer.
	 */
	final void requestGetExchangeList() {
		mExchangeGoodListLoadStatus = DATA_LOADING;
		GetExchangeListHelper getExchangeListHelper = new GetExchangeListHelper();
		getExchangeListHelper.setOnDataReceivedListener(mOnGetExchangeListDataReceivedListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.request("requestGetExchangeList", getExchangeListHelper);
	}

	final void requestGetTaskList() {
		mTaskListLoadStatus = DATA_LOADING;
		GetTaskListHelper getTaskListHelper = new GetTaskListHelper();
		getTaskListHelper.setOnDataReceivedListener(mOnGetTaskListDataReceivedListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.request("requestGetTaskList", getTaskListHelper);
	}

	private OnDataReceivedListener mOnGetExchangeListDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int status, int ext, Object... args) {
			// The response can arrive after the activity has started finishing. In that case it is
			// dropped and the views are not touched.
			if (isFinishing() || mDataLoadingView == null || mHorizontalListView ==null || mExchangeGoodAdapter == null) {
				return;
			}
			// Clears the previous result before the new one replaces it.
			if (mExchangeItems != null) {
				mExchangeItems.clear();
			}

			// Any nonzero status, or a response with no payload, counts as failure. A payload
			// whose list is null or empty counts as NO_DATA.
			if (status == 0) {
				if (args == null || args.length == 0) {
					mExchangeGoodListLoadStatus = DATA_LOAD_FAILED;
				} else {
					mExchangeItems = (List<WbMsgExchangeItemDO>) args[0];
					if (mExchangeItems == null || mExchangeItems.isEmpty()) {
						mExchangeGoodListLoadStatus = NO_DATA;
					} else {
						mExchangeGoodListLoadStatus = DATA_LOAD_SUCCESS;
					}
				}
			} else {
				mExchangeGoodListLoadStatus = DATA_LOAD_FAILED;
			}
			
			// The view updates are posted with runOnUiThread so they run on the UI thread
			// whichever thread delivered the response.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Rendering depends on both lists. The shared loading view shows an error when
					// both requests ended without items and at least one failed, and the empty
					// state only when both returned nothing. Otherwise this list is hidden and the
					// loading view is dismissed once the task request has finished.
					if (mExchangeGoodListLoadStatus == DATA_LOAD_FAILED) {// 加载失败
						// For example, goods FAILED and tasks SUCCESS hides only the goods list
						// and dismisses the loading view. Goods FAILED and tasks still
						// DATA_LOADING hides the goods list and leaves the loading view for the
						// task callback to resolve.
						if (mTaskListLoadStatus == DATA_LOAD_FAILED || mTaskListLoadStatus == NO_DATA) {
							mDataLoadingView.loadError();
						} else {
							mHorizontalListView.setVisibility(View.GONE);
							if (mTaskListLoadStatus != DATA_LOADING) {
								mDataLoadingView.dataLoadSuccess();
							}
						}
					} else if (mExchangeGoodListLoadStatus == NO_DATA) {
						// Both lists empty shows the empty state. An empty goods list with failed
						// tasks shows the error view instead.
						if (mTaskListLoadStatus == NO_DATA) {
							mDataLoadingView.noContentView();
						} else if (mTaskListLoadStatus == DATA_LOAD_FAILED) {
							mDataLoadingView.loadError();
						} else {
							mHorizontalListView.setVisibility(View.GONE);
							if (mTaskListLoadStatus != DATA_LOADING) {
								mDataLoadingView.dataLoadSuccess();
							}
						}
					} else {
						// On success the new list goes to the adapter. The loading view stays
						// until the task request has also ended.
						mExchangeGoodAdapter.setItems(mExchangeItems);
						if (mTaskListLoadStatus != DATA_LOADING) {
							mDataLoadingView.dataLoadSuccess();
						}
					}
				}
			});
			
		}
	};
	
	private OnDataReceivedListener mOnGetTaskListDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int status, int ext, Object... args) {
			// Same guard as the goods callback, checked against the task views instead.
			if (isFinishing() || mDataLoadingView == null || mTaskListView ==null || mTaskAdapter == null) {
				return;
			}
			if (mTaskItems != null) {
				mTaskItems.clear();
			}

			if (status == 0) {
				if (args == null || args.length == 0) {
					mTaskListLoadStatus = DATA_LOAD_FAILED;
				} else {
					// The same rules as the goods list map the status and payload to a load state.
					mTaskItems = (List<WbMsgTaskItemDO>) args[0];
					if (mTaskItems == null || mTaskItems.isEmpty()) {
						mTaskListLoadStatus = NO_DATA;
					} else {
						mTaskListLoadStatus = DATA_LOAD_SUCCESS;
					}
				}
			} else {
				mTaskListLoadStatus = DATA_LOAD_FAILED;
			}
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Mirrors the exchange-list callback: the error or empty state covers the page
					// only when the exchange list also ended without items; otherwise the task list
					// is hidden and the loading view is dismissed once the exchange request ends.
					if (mTaskListLoadStatus == DATA_LOAD_FAILED) {// 加载失败
						if (mExchangeGoodListLoadStatus == DATA_LOAD_FAILED || mExchangeGoodListLoadStatus == NO_DATA) {
							mDataLoadingView.loadError();
						} else {
							mTaskListView.setVisibility(View.GONE);
							if (mExchangeGoodListLoadStatus != DATA_LOADING) {
								mDataLoadingView.dataLoadSuccess();
							}
						}
					} else if (mTaskListLoadStatus == NO_DATA) {
						if (mExchangeGoodListLoadStatus == NO_DATA) {
							mDataLoadingView.noContentView();
						} else if (mExchangeGoodListLoadStatus == DATA_LOAD_FAILED) {
							mDataLoadingView.loadError();
						} else {
							mTaskListView.setVisibility(View.GONE);
							if (mExchangeGoodListLoadStatus != DATA_LOADING) {
								mDataLoadingView.dataLoadSuccess();
							}
						}
					} else {
						// Task items reach the adapter only on success. The loading view is
						// dismissed once the goods request is no longer loading.
						mTaskAdapter.setTaskItems(mTaskItems);
						if (mExchangeGoodListLoadStatus != DATA_LOADING) {
							mDataLoadingView.dataLoadSuccess();
						}
					}
				}
			});
			
		}
	};

	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
	        // The login broadcast carries an "action" extra. Success loads both lists, and a
	        // cancelled login closes the screen, because the content needs a logged-in user. Any
	        // other broadcast is ignored.
	        String action = intent.getStringExtra("action");
	        if ("login_success".equals(action)) {
    			requestGetExchangeList();
    			requestGetTaskList();
	        } else if (intent.getBooleanExtra("isCancel", false)) {
	        	// 登录被取消
	        	finish();
	        	return;
	        }
        }
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate.
		WBBroadcastManager.unregisterReceiver(mLoginReceiver);
		WBBroadcastManager.unregisterReceiver(mExchangeShareApiReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ej:
				// The left title bar button is not handled here but passed to the base message
				// mechanism as code 101.
				processMessage(101);
				break;
			case R.id.en:
				StaUtils.ctrlClicked(getPageName(), "ranking");
				gotoRank();
				break;
			default:
				break;
		}
	}
	
	private OnItemClickListener mOnTaskItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (mTaskAdapter != null) {
				// 列表带一个头部视图
				WbMsgTaskItemDO taskItemDO = mTaskAdapter.getItem(position-1);
				if (taskItemDO != null) {
					StaUtils.ctrlClicked(getPageName(), "do");
					TaskUtils.gotoTaskPage(ExchangeAndTaskActivity.this, taskItemDO);
				}
			}
		}
	};
	
	private OnItemClickListener mOnExchangeItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (mExchangeGoodAdapter != null) {
				WbMsgExchangeItemDO exchangeItem = mExchangeGoodAdapter.getItem(position);
				// Details open only when the item has a URL that UrlUtils accepts. Otherwise the
				// tap does nothing.
				if (exchangeItem != null && UrlUtils.isValidUrl(exchangeItem.detailsUrl)) {
					StaUtils.ctrlClicked(getPageName(), "itemDetail");
					WBWebviewActivity.gotoPage(ExchangeAndTaskActivity.this, exchangeItem.detailsUrl);
				}
			}
		}
		
	};

	private BroadcastReceiver mExchangeShareApiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The broadcast is ignored when the goods list is empty, when "success" is not true,
			// or when "type_id" is missing, since the default of -1 fails the check. For example,
			// type_id 42 sets isShared on the first good with id 42 and redraws the list, so its
			// next exchange tap skips the share step.
			if (mExchangeGoodAdapter != null && mExchangeGoodAdapter.getItems() != null
					&& !mExchangeGoodAdapter.getItems().isEmpty()) {
				boolean success = intent.getBooleanExtra("success", false);
				if (success) {
					long typeId = intent.getLongExtra("type_id", -1);
					if (typeId >= 0) {
						for (WbMsgExchangeItemDO itemDO : mExchangeGoodAdapter.getItems()) {
							if (itemDO.id == typeId) {
								itemDO.isShared = 1;
								mExchangeGoodAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}

	};

	/**
	 * Message code for an exchange request. Its arguments are the item position followed by the
	 * item.
	 */
	private static final int MSG_EXCHANGE = 1001;

	@Override
	protected boolean processMessageDelegate(int what, Object... args) {
		switch (what) {
			case MSG_EXCHANGE:
				// The item is read from args[1]. Any throwable from the casts is caught and
				// logged, and the message still counts as handled.
				if (args != null && args.length > 0) {
					try {
						StaUtils.ctrlClicked(getPageName(), "exchange");
						int pos = (Integer) args[0];
						exchange((WbMsgExchangeItemDO) args[1]);
					} catch (Throwable e) {
						WBLog.logException(e);
					}
				}
				break;
			default:
				// Other codes are passed to the base class, and its return value is returned from
				// here.
				return super.processMessageDelegate(what, args);
		}
		return true;
	}

	/**
	 * 物品兑换
	 * @param itemDO
	 */
	private void exchange(WbMsgExchangeItemDO itemDO) {
		// The checks run in a fixed order: finished, already exchanged, not shared, not started,
		// then coins, level and delivery details. An unshared item starts a share instead of an
		// exchange, so the user taps again once the share broadcast has marked it shared. For
		// example, 80 coins against a needCoin of 100 shows a toast and sends no request.
		if (itemDO != null) {
			if (itemDO.isFinished()) {
				UiUtils.showToast(this, R.string.ac);
			} else if (itemDO.isExchanged()) {
				UiUtils.showToast(this, R.string.aa);
			} else if (!itemDO.isShared()) {
				// 没有分享过的去先分享
				shareExchangeGood(itemDO);
			} else if (!itemDO.isStart()) {
				// 未到兑换时间
				UiUtils.showToast(this, R.string.ah);
			} else {
				WbMsgLoginDO loginDO = mUserInfoManager.getLoginInfo();
				if (loginDO.coin < itemDO.needCoin) {
					UiUtils.showToast(this, R.string.ae);
				} else if (loginDO.levelSequence < itemDO.needUserLevelSequence) {
					// The level's description fills the formatted message. If the login info has
					// no level for that sequence, a generic failure text is shown instead.
					WbMsgUserLevelDO levelDO = loginDO.getUserLevel(itemDO.needUserLevelSequence);
					if (levelDO != null) {
						UiUtils.showToast(this, getResources().getString(R.string.ad, levelDO.description));
					} else {
						UiUtils.showToast(this, "兑换失败");
					}
				} else if (StringUtil.isEmpty(loginDO.deliveryName) || StringUtil.isEmpty(loginDO.deliveryMobile) || StringUtil.isEmpty(loginDO.deliveryAddress)) {
					// If any of the name, mobile or address fields is empty, the user is sent to
					// the address form and the exchange stops there.
					UiUtils.showToast(this, "请补全收件信息");
					startActivity(new Intent(this, FillAddressActivity.class));
				} else {
					exchangeGood(itemDO);
				}
			}
		}
	}

	private void shareExchangeGood(final WbMsgExchangeItemDO item) {
		if (item != null) {
			// One ImageView is created lazily and reused for every share. It is never attached to
			// the layout and only serves as a target for the image load.
			if (mShareGoodIv == null) {
				mShareGoodIv = new ImageView(this);
			}
			// The image loads asynchronously into a view that is reused across shares. The share
			// is sent once the load ends, with the thumb read from the loaded drawable (no fade,
			// so it is drawn fully opaque).
			if (StringUtil.isBlank(item.mediaUrl)) {
				// A blank media URL skips loading and shares at once with no drawable.
				sendExchangeShare(item, null);
				return;
			}
			// Both Picasso callbacks end in sendExchangeShare, so the share is sent whether or not
			// the image loads.
			picasso.load(item.mediaUrl).noFade().into(mShareGoodIv, new Callback() {
				@Override
				public void onSuccess() {
					sendExchangeShare(item, mShareGoodIv.getDrawable());
				}

				@Override
				public void onError() {
					sendExchangeShare(item, null);
				}
			});
		}
	}

	/**
	 * Copies the item's text and URLs into the share info, and turns the drawable (null when there
	 * is no image) into the thumb.
	 */
	private void sendExchangeShare(WbMsgExchangeItemDO item, Drawable drawable) {
		ShareInfo shareObj = new ShareInfo();
		shareObj.title = item.name;
		shareObj.description = item.description;
		shareObj.url = item.htmlUrl;
		shareObj.imageUrl = item.mediaUrl;
		shareObj.thumb = Utils.getThumbFromDrawable(drawable);

		// The key is the fixed prefix followed by the item id, so item 42 gives "0_9_42".
		String shareKey = "0_9_" + item.id;
		Share share = new Share(this);
		share.setPageName(getPageName());
		share.sendShare(shareObj, shareKey);
	}

	private ImageView mShareGoodIv;

	/**
	 * These lists hold the latest response for each list and are replaced by each callback.
	 */
	List<WbMsgTaskItemDO> mTaskItems;
	List<WbMsgExchangeItemDO> mExchangeItems;

	private void gotoRank() {
		Intent rankIntent = new Intent(this, RankActivity.class);
		startActivity(rankIntent);
	}
	
	/**
	 * A new listener is made for each request and holds its own item, so each result updates the
	 * item that was actually exchanged.
	 */
	private OnDataReceivedListener exchangeListenerFor(final WbMsgExchangeItemDO exchangedItem) {
		return new OnDataReceivedListener() {

			@Override
			public void onDataReceived(int status, final int resultCode, Object... args) {
				// The result is dropped once the activity is finishing.
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The outcome is decided by resultCode, not status. Code 0 marks this
						// request's item as exchanged in place and refreshes the adapter. Any
						// unlisted code gets the same message as -1229, -1250 and -1231.
						switch (resultCode) {
							case 0:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ai);
								if (mExchangeGoodAdapter != null && exchangedItem != null) {
									// The flag is set directly on the held item, so a later tap on
									// the same item fails the isExchanged check and sends no
									// second request.
									exchangedItem.isExchanged = 1;
									mExchangeGoodAdapter.notifyDataSetChanged();
								}
								break;
							case -1229:
							case -1250:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ab);
								break;
							case -1231:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ab);
								break;
							case -1230:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.aa);
								break;
							case -1232:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ac);
								break;
							case -1233:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ag);
								break;
							case -1234:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ae);
								break;
							case -1235:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.af);
								break;
							case -1236:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ah);
								break;
							default:
								UiUtils.showToast(ExchangeAndTaskActivity.this, R.string.ab);
								break;
						}
					}
				});
			}

		};
	}

	/**
	 * The request carries only the item id. The result goes to a listener bound to this item,
	 * which shows the matching toast.
	 */
	private void exchangeGood(WbMsgExchangeItemDO item) {
		WbMsgExchangeGoodReq req = new WbMsgExchangeGoodReq();
		req.exchangeItemId = item.id;
		ExchangeGoodHelper helper = new ExchangeGoodHelper(req);
		helper.setOnDataReceivedListener(exchangeListenerFor(item));
		new ApiHandler().request("requestExchangeGoodReq", helper);
	}
}
