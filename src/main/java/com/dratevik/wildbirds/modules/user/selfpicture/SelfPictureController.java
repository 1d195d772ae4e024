/*
 * Controller for a two-column list page of self pictures. It builds a WBListDataLogic that is fed
 * by SelfPictureBusiness and bound to a WBListView. It routes item messages 1001 to 1004 to the
 * image preview, user page, support and comment screens. A support tap is held in pendingItem and
 * submitted after a short delay; submitting records a local flag, broadcasts
 * "action_update_support" and sends an async request whose reply may show an award reminder. The
 * two local receivers registered in the constructor update counts on the loaded items, and
 * onDestroy unregisters them and releases the handler and data logic.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgActivityItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;

/**
 * 自拍页面
 */
public class SelfPictureController extends BaseController {

	/**
	 * Delay in ms before a queued support tap is submitted; a new tap within this window replaces
	 * the pending one, so rapid taps produce one request.
	 */
	private static final int callbackDelay = 400;// 给点赞型消息设置的事件回调延迟
	private View contentView;
	/**
	 * Owns paging and loading state, and its items are what both broadcast receivers scan and
	 * update.
	 */
	WBListDataLogic dataLogic;
	private SelfPictureBiserialAdapter adapter;
	private SelfPictureBusiness business;
	private DataLoadingView loadingView;
	private WBListView listView;
	/**
	 * Runs the delayed support runnable, the delayed pull-down reload and the award reminder UI
	 * work, and is released in onDestroy.
	 */
	SafeHandler handler;
	/**
	 * Cached by getPageName once a non-blank value is found.
	 */
	private String pageName;

	/** 排行标记 */
	private boolean showRank = true;

	/**
	 * Activity whose uuid scopes the list request; while it is null, support taps do nothing and
	 * refreshActivity does nothing.
	 */
	private WbMsgActivityItemDO activityItem;

	private UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory
			.getBaseProxy().getProxy("user_info");

	private SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory
			.getBaseProxy().getProxy("support_flag");

	/** 点赞控制 */
	BaseItem pendingItem; // 最后点击点赞的项

	/** 点赞显示 */
	private BroadcastReceiver supportReceiver = new BroadcastReceiver() {
		// Applies a support broadcast to the first item whose typeId equals the parsed key_item_id
		// and whose type, as a string, equals key_type. Only action "add" changes data:
		// supportNumber goes up once and isSupported is set, so a repeated broadcast for the same
		// item doesn't count twice.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The adapter is required as well, because a match ends with notifyDataSetChanged on
			// it.
			if (dataLogic != null && dataLogic.getAdapter() != null) {
				String type = intent.getStringExtra("key_type");
				String itemId = intent.getStringExtra("key_item_id");
				String action = intent.getStringExtra("key_action");
				if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
					return;
				}
				ArrayList<WBItem> items = dataLogic.getItems();
				if (items == null || items.isEmpty()) {
					return;
				}
				for (WBItem item : items) {
					// The cast assumes every list item carries a SelfPictureItem as its data.
					SelfPictureItem moduleItem = (SelfPictureItem) item.getData();
					// key_item_id must parse as a long; for example, key_item_id "42" with
					// key_type "3" matches an item with typeId 42 and type 3.
					if (moduleItem != null
							&& moduleItem.typeId == Long.valueOf(itemId) && type.equals(String.valueOf(moduleItem.type))) {
						if ("add".equals(action)) {
							if (!moduleItem.isSupported) {
								moduleItem.supportNumber++;
								moduleItem.isSupported = true;
							}

							// Redraws even when the item was already supported and the count did
							// not change.
							dataLogic.getAdapter().notifyDataSetChanged();
						}
						// Stops after the first matching item, whatever the action.
						return;
					}
				}
			}
		}
	};

	/** 评论数自增长广播接收 */
	private BroadcastReceiver commentCountReceiver = new BroadcastReceiver() {
		// Adds one to commentNumber on the first item whose typeId equals key_item_id; key_type
		// must be non-blank, but matching uses typeId only.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (dataLogic != null) {
				String type = intent.getStringExtra("key_type");
				String itemId = intent.getStringExtra("key_item_id");
				if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
					return;
				}
				ArrayList<WBItem> items = dataLogic.getItems();
				if (items == null || items.isEmpty()) {
					return;
				}

				for (WBItem item : items) {
					SelfPictureItem moduleItem = (SelfPictureItem) item.getData();
					if (moduleItem != null
							&& moduleItem.typeId == Long.valueOf(itemId)) {
						moduleItem.commentNumber++;

						dataLogic.getAdapter().notifyDataSetChanged();
						return;
					}
				}
			}
		}
	};

	/**
	 * Passed with the activity uuid to the business in refreshActivity.
	 */
	private int pageType;

	/**
	 * Registers both receivers before building data and views, so onDestroy must be called to
	 * unregister them; initData must run before initView, which binds the adapter and data logic
	 * that initData creates.
	 */
	public SelfPictureController(Context context, int type, boolean showRank) {
		super(context);

		this.pageType = type;
		this.showRank = showRank;
		WBBroadcastManager.registerLocalReceiver(supportReceiver,
				new IntentFilter("action_update_support"));
		WBBroadcastManager.registerLocalReceiver(commentCountReceiver,
				new IntentFilter("action_update_comment_count"));
		initData();
		initView();
	}

	/**
	 * Reads "page_name" from the parent controller's model and caches it only when it is
	 * non-blank, so later calls try again while it stays blank.
	 */
	public String getPageName() {
		if (!StringUtil.isBlank(pageName)) {
			return pageName;
		}
		IController parentController = getParentController();
		if (parentController != null) {
			IModel model = parentController.getModel();

			if (model != null) {
				pageName = (String) model.get("page_name");
			}
		}

		// Returns null when no parent or model supplies a name.
		return pageName;
	}

	/**
	 * showRank defaults to true.
	 */
	public SelfPictureController(Context context, int type) {
		this(context, type, true);
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public WBListDataLogic getDataLogic() {
		return dataLogic;
	}

	/**
	 * Unregisters both receivers, then destroys the list logic and releases the handler.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		WBBroadcastManager.unregisterLocalReceiver(supportReceiver);
		WBBroadcastManager.unregisterLocalReceiver(commentCountReceiver);

		if (dataLogic != null) {
			dataLogic.destroy();
		}

		if (handler != null) {
			handler.release();
		}
	}

	/**
	 * Creates the handler, the business source and the two-column adapter, and has the data logic
	 * load 10 items per page.
	 */
	private void initData() {
		handler = new SafeHandler();
		business = new SelfPictureBusiness();
		adapter = new SelfPictureBiserialAdapter(mContext);
		adapter.setController(this);
		adapter.setColumnCount(2);
		adapter.setShowRank(showRank);
		dataLogic = new WBListDataLogic();
		dataLogic.setListLogic(business);
		dataLogic.setPageSize(10);
	}

	private void initView() {
		contentView = View.inflate(mContext, R.layout.pager_selfpicture, null);
		loadingView = (DataLoadingView) contentView
				.findViewById(R.id.data_loading_view);
		// The state listener drives loadingView, and its click handler opens the wireless
		// settings.
		WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(
				loadingView, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NetWorkUtils.openWirelessSettings();
					}
				});

		listView = (WBListView) contentView.findViewById(R.id.swipe_listview);
		listView.bindDataLogic(adapter, dataLogic, listener);
		listView.enableDownRefresh(true);
		listView.setPullDownHeadView(contentView
				.findViewById(R.id.pull_down_header_view));
		// A pull-down refresh runs reload through the handler 350 ms later.
		listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

			@Override
			public void onRefresh() {
				// 延时下拉刷新
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dataLogic.reload();
					}
				}, 350L);
			}
		});
	}

	/**
	 * Only stores the item; call refreshActivity afterwards to load its list.
	 */
	public void setActivityItem(WbMsgActivityItemDO activityItem) {
		this.activityItem = activityItem;
	}

	/**
	 * Points the business at the activity's uuid and this page type, then reloads the list.
	 */
	public void refreshActivity() {
		if (activityItem != null) {
			business.setActivityParams(activityItem.uuid, pageType);
			dataLogic.reload();
		}
	}

	public void showLoadError() {
		if (loadingView != null) {
			loadingView.loadError();
		}
	}

	/**
	 * Each message must carry the BaseItem in objects[0] and a non-null Integer in objects[1],
	 * since the cast unboxes it. 1001 previews, 1002 opens the user page, 1003 supports and 1004
	 * comments; each logs a page event and returns true, and other codes go to the superclass.
	 */
	@Override
	protected boolean processMessageDelegate(int what, Object... objects) {
		switch (what) {
		case 1001:
			// 看美照点击
			BaseItem item11 = (BaseItem) objects[0];
			@SuppressWarnings("unused")
			int length11 = (Integer) objects[1];
			StaUtils.trackPageEvent(getPageName(), "look");
			openImagePreview(item11);
			return true;

		case 1002:
			// 展开个人主页
			BaseItem item12 = (BaseItem) objects[0];
			@SuppressWarnings("unused")
			int length12 = (Integer) objects[1];
			StaUtils.trackPageEvent(getPageName(), "page");
			openUserPage(item12);
			return true;

		case 1003:
			// 美照点赞
			BaseItem item13 = (BaseItem) objects[0];
			@SuppressWarnings("unused")
			int length13 = (Integer) objects[1];
			// 未审核，提示用户
			if (item13 instanceof SelfPictureItem) {
				SelfPictureItem item = (SelfPictureItem) item13;
				// hasLabel marks a picture that is still under review, so the toast replaces the
				// action.
				if (item.hasLabel) {
					UiUtils.showToast(mContext, "您的美照还在审核中...", UiUtils.TOAST_FAIL);
					return true;
				}
			}

			// 活动删除后点赞提示
			if (isActivityDeleted()) {
				UiUtils.showToast(mContext, "本期活动已结束", UiUtils.TOAST_FAIL);
				return true;
			}
			// The event is logged before scheduleSupport runs its own network and activity checks.
			StaUtils.trackPageEvent(getPageName(), "support");
			scheduleSupport(item13);
			return true;

		case 1004:
			// 美照点评
			BaseItem item14 = (BaseItem) objects[0];
			@SuppressWarnings("unused")
			int length14 = (Integer) objects[1];
			// 未审核，提示用户
			if (item14 instanceof SelfPictureItem) {
				SelfPictureItem item = (SelfPictureItem) item14;
				if (item.hasLabel) {
					UiUtils.showToast(mContext, "您的美照还在审核中...", UiUtils.TOAST_FAIL);
					return true;
				}
			}
			StaUtils.trackPageEvent(getPageName(), "comment");
			// Opens comments with the item's ugc flag, its type and typeId as strings, and its
			// author.
			CommentActivity.gotoPage(mContext, item14.isUgc, String.valueOf(item14.type),
					String.valueOf(item14.typeId), item14.author);
			return true;
		}

		return super.processMessageDelegate(what, objects);
	}

	/**
	 * Rejects the tap with a toast when the activity is deleted or the network is down, and
	 * ignores it when no activity is set or the item is null. Otherwise it replaces pendingItem
	 * and restarts the timer; for example, taps on A and then B within 400 ms submit only B.
	 */
	private void scheduleSupport(BaseItem item) {
		if (activityItem != null) {
			if (activityItem.isDelete()) {
				UiUtils.showToast(mContext, "本期活动已结束", UiUtils.TOAST_FAIL);
				return;
			}
			if (item == null || dataLogic == null) {
				return;
			}

			if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
				UiUtils.showToast(mContext, R.string.wb_no_network_error, UiUtils.TOAST_FAIL);
				return;
			}

			pendingItem = item;
			handler.removeCallbacks(supportRunnable);
			handler.postDelayed(supportRunnable, callbackDelay);
		}
	}

	private Runnable supportRunnable = new Runnable() {
		@Override
		public void run() {
			// Submits only items not yet supported, and clears pendingItem so the same item isn't
			// submitted again.
			if (pendingItem != null) {
				// The toast shows even when the item was already supported.
				UiUtils.showToast(mContext, R.string.wb_support_supported, UiUtils.TOAST_SUCCESS);
				// 判断是否给过赞
				if (!pendingItem.isSupported) {
					submitSupport(pendingItem);
				}
				pendingItem = null;
			}
		}
	};

	/**
	 * 提交点赞
	 */
	final void submitSupport(BaseItem item) {
		// Records the support flag locally under a key joining nickname, isUgc, type and typeId,
		// then broadcasts "add" so supportReceiver updates the count right away. After that it
		// sends the request asynchronously, so the list changes before the server replies.
		if (item != null) {
			supportFlagManager.addSupported(userInfoManager.getNickName()
					+ item.isUgc + item.type + item.typeId);
			Intent intent = new Intent("action_update_support");
			intent.putExtra("key_action", "add");
			intent.putExtra("key_type", String.valueOf(item.type));
			intent.putExtra("key_item_id", String.valueOf(item.typeId));
			WBBroadcastManager.sendLocalBroadcast(intent);

			WbMsgSupportReq req = new WbMsgSupportReq();
			req.isUgc = item.isUgc;
			req.type = item.type;
			req.typeId = item.typeId;

			SupportHelper helper = new SupportHelper(req);
			helper.setListener(dataListener);
			new ApiHandler().sendAsync("requestSupport", helper);
		}
	}

	private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(int rspcode, int rspdesc, final Object... objs) {
			// rspcode and rspdesc are ignored; only a WbMsgAwardDO in the first result has any
			// effect.
			if (mContext != null && objs != null && objs.length > 0) {
				// The reminder is posted to the handler instead of being shown inside the
				// callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Object obj = objs[0];
						if (obj instanceof WbMsgAwardDO) {
							WbMsgAwardDO wmado = (WbMsgAwardDO) obj;
							AwardRemindManager arm = new AwardRemindManager();
							arm.showAwardRemind(mContext, wmado);
						}
					}
				});
			}
		}
	};

	/**
	 * 打开图片浏览.
	 * 
	 * @param item
	 *            the item
	 */
	private void openImagePreview(BaseItem item) {
		// A preview opens only for a non-blank cover URL.
		if (item != null && !StringUtil.isBlank(item.coverPicUrl)) {
			ImagePreviewActivity.gotoPage(mContext, item.coverPicUrl);
		}
	}

	/**
	 * 展开个人主页
	 * 
	 * @param item
	 *            the item
	 */
	private void openUserPage(BaseItem item) {
		if (item != null) {
			UserpageActivity.gotoPage(mContext, item.userName, item.author);
		}
	}

	/**
	 * Returns true only when an activity is set and marked deleted; with no activity it returns
	 * false.
	 */
	private boolean isActivityDeleted() {
		if (activityItem != null && activityItem.isDelete()) {
			return true;
		}
		return false;
	}
}
