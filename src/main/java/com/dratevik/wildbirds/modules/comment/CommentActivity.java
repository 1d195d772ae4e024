/*
 * Shows the comment list for one item, identified by the is_ugc, type and item_id extras, and lets
 * the user post a comment, reply to one, or support one. onCreate parses the extras, finishing at
 * once if they are blank or not numeric, then binds CommentListBusiness through a WBListDataLogic
 * with page size 20 to a WBListView whose header comes from CommentListHeaderController. Posts and
 * replies pass the same checks (network, login, non-blank, GBK length 4 to 300), are sent
 * asynchronously through ApiHandler, and are inserted at the top of the list right away, before
 * the server answers. Server result codes come back through mOnCommentDataReceivedListener on the
 * UI thread, a login-success broadcast reloads the list, and row actions arrive as numeric message
 * ids in processMessageDelegate.
 */
package com.dratevik.wildbirds.modules.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.comment.CommentSubmitHelper;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentSubmitReq;
import com.dratevik.wildbirds.modules.common.api.comment.reply.CommentReplySubmitHelper;
import com.dratevik.wildbirds.modules.common.api.comment.reply.WbMsgCommentReplySubmitReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.support.comment.CommentSupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.comment.WbMsgCommentSupportReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic.DefaultStateListener;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler.StateListener;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.utils.DateUtil;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for the title-bar back button, the detail link, the send button and
 * taps on list rows.
 */
public class CommentActivity extends BaseActivity implements OnClickListener, OnItemClickListener{

	/**
	 * Shorthand with no source tag and without focusing the input.
	 */
	public static void gotoPage(Context context, int isUgc, String type, String itemId, String title) {
		gotoPage(context, isUgc, type, itemId, title, null);
	}

	public static void gotoPage(Context context, int isUgc, String type, String itemId, String title, String from) {
		gotoPage(context, isUgc, type, itemId, title, from, false);
	}

	/**
	 * Type and item id travel as strings and are parsed in onCreate; "from" is only put when
	 * non-blank, so onCreate reads null otherwise, and focus_edit decides whether the keyboard
	 * opens with the page.
	 */
	public static void gotoPage(Context context, int isUgc, String type, String itemId, String title, String from, boolean focusEdit) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("is_ugc", isUgc);
		intent.putExtra("type", type);
		intent.putExtra("item_id", itemId);
		intent.putExtra("title", title);
		if (!StringUtil.isBlank(from)) {
			intent.putExtra("from", from);
		}
		intent.putExtra("focus_edit", focusEdit);
		context.startActivity(intent);
	}

	private int mIsUgc;
	/**
	 * Parsed from the extras in onCreate; they identify the item in every request and in the
	 * comment-count broadcasts.
	 */
	int mType;
	long mItemId;
	private String mTitle;
	private WBListView mListView;
	private DataLoadingView mDataLoadingView;

	private CommentListBusiness mBusiness;
	private CommentListAdapter mAdapter;

	/**
	 * Registered for the local "action_login" broadcast in onCreate and unregistered in onDestroy;
	 * it reloads the list only when the action extra is "login_success", so other login actions
	 * are ignored.
	 */
	private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			boolean isLogin = "login_success".equals(action);
			if(isLogin && mListDataLogic != null) {
				mListDataLogic.reload();
			}
		}
	};

	WBListDataLogic mListDataLogic;
	CommentListHeaderController mHeaderController;

	private EditText mContentEt;
	private UserInfoManager mUserInfoManager;

	private ApiHandler mApiHandler;
	/**
	 * Shared by comment and reply submission; data is the server result code, and the work is
	 * moved onto the UI thread because it shows dialogs, toasts and broadcasts.
	 */
	private OnDataReceivedListener mOnCommentDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int succ, final int data, final Object... reserve) {
			// A finishing activity gets no dialog or toast.
			if(isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Code -6 shows the speaking-forbidden dialog, -1272 a too-frequent toast, 0
					// means success; any other code does nothing.
					switch(data) {
					case -6:
						showForbidSpeakDialog();
						break;
					case -1272:
						UiUtils.showToast(CommentActivity.this, "您评论的太频繁了，歇会儿吧", Toast.LENGTH_LONG);
						break;
					case 0:
						// On success the count broadcast goes out only if reserve holds at least
						// one element, and the award popup appears only when that first element is
						// a WbMsgAwardDO.
						if(reserve != null && reserve.length > 0) {
							Object obj = reserve[0];
							if(obj instanceof WbMsgAwardDO) {
								WbMsgAwardDO awardInfo = (WbMsgAwardDO)obj;
								AwardRemindManager remindManager = new AwardRemindManager();
								remindManager.showAwardRemind(CommentActivity.this, awardInfo);
							}
							Intent intent = new Intent("action_update_comment_count");
							intent.putExtra("key_type", String.valueOf(mType));
							intent.putExtra("key_item_id", String.valueOf(mItemId));
							WBBroadcastManager.sendLocalBroadcast(intent);
						}
						break;
					}
				}
			});
		}
	};
	/**
	 * Compared with the from extra in initTitlebar to decide whether the detail link is shown.
	 */
	public static final String FROM_NOTIFY_MSG_LIST = "from_notify_msg_list";
	private String mFrom;
	/**
	 * Delays the pull-to-refresh reload.
	 */
	SafeHandler mHandler;

	@Override
	protected String getPageName() {
		return "Page_Comment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before setContentView so the keyboard is forced visible and the window resizes
		// around it when the page opens focused.
		boolean focus = getIntent().getBooleanExtra("focus_edit", false);
		if (focus) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac);

		mIsUgc = getIntent().getIntExtra("is_ugc", 0);
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("item_id");
		mTitle = getIntent().getStringExtra("title");
		mFrom = getIntent().getStringExtra("from");
		// Without a type or id there is nothing to load; the return stops the remaining setup from
		// running on unset fields.
		if (StringUtil.isBlank(type) || StringUtil.isBlank(id)) {
			finish();
			return;
		}
		// A value such as "12" parses to 12; a non-numeric one like "abc" throws, and the page
		// closes instead of crashing.
		try {
			mType = Integer.valueOf(type);
			mItemId = Long.valueOf(id);
		}
		catch (Throwable ignored) {
			finish();
			return ;
		}
		// Runs only after mFrom, mIsUgc and mType are set, because initTitlebar branches on them.
		initTitlebar();
		mHandler = new SafeHandler();
		mHeaderController = new CommentListHeaderController(this,mIsUgc, mType,mItemId);
		mHeaderController.setParentController(this);
		mBusiness = new CommentListBusiness(mIsUgc, mType, mItemId);
		mAdapter = new CommentListAdapter(this);
		mAdapter.setController(this);
		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		mListDataLogic.setPageSize(20);
		mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
		// The first click handler retries by reloading both the list and the hot comments; the
		// second opens the wireless settings.
		DefaultStateListener stateListener = new DefaultStateListener(
				mDataLoadingView, new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListDataLogic != null) {
							mListDataLogic.reload();
						}
						if(mHeaderController != null){
							mHeaderController.requestHotComments();
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						NetWorkUtils.openWirelessSettings();
					}
				});
		mListView = (WBListView) findViewById(R.id.hW);
		// The header is added as non-selectable before the adapter is bound.
		mListView.addHeaderView(mHeaderController.getContentView(), null, false);
		mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		mListView.setOnItemClickListener(this);
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(findViewById(R.id.hN));
		mListView.setPullDownRefreshStateListener(new StateListener() {

			@Override
			public void onRefresh() {
				// Waits 350 ms before reloading the list and the hot comments.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListDataLogic.reload();
						if(mHeaderController != null) {
							mHeaderController.requestHotComments();
						}
					}
				}, 350);
			}
		});
		mListDataLogic.loadCache();
		mContentEt = (EditText) findViewById(R.id.br);

		findViewById(R.id.bE).setOnClickListener(this);
		// The receiver is registered only if the extras parsed; an early finish skips it.
		WBBroadcastManager.registerLocalReceiver(mLoginBroadcastReceiver, new IntentFilter("action_login"));
		mApiHandler = new ApiHandler();
		mUserInfoManager = (UserInfoManager)ServiceProxyFactory
				.getBaseProxy().getService("user_info");
	}

	private void initTitlebar() {
		((TextView) findViewById(R.id.gy)).setText("评论");
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);

		// The detail link shows only when arriving from the notification list, and never for isUgc
		// 0 with type 4; isUgc 1 with type 1 gets the photo-sharing label, everything else the
		// detail label.
		if(FROM_NOTIFY_MSG_LIST.equals(mFrom)
				&& !(mIsUgc == 0 && mType == 4)) {
			String info = "";
			if(mIsUgc == 1
					&& mType == 1) {
				info = "晒美照";
			} else {
				info = "详情";
			}
			TextView title = (TextView) findViewById(R.id.gu);
			title.setText(info);
			title.setVisibility(View.VISIBLE);
			title.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The null checks cover an onCreate that finished early before these objects were created.
		super.onDestroy();
		WBBroadcastManager.unregisterLocalReceiver(mLoginBroadcastReceiver);
		if(mHeaderController != null) {
			mHeaderController.onDestroy();
		}
		if(mListDataLogic != null) {
			mListDataLogic.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			// Id 101 is not handled in processMessageDelegate, so it falls to the base class
			// handler.
			processMessage(101);
			break;
		case R.id.gu:
			gotoDetail();
			break;
		case R.id.bE:
			submitComment();
			break;
		default:
			break;
		}
	}

	/**
	 * params[0] must be a CommentItem and params[1] an Integer position. Ids 1001/2000 log a
	 * "page" event and open the commenter's user page, 1002/2001 support the comment, and 2002
	 * logs "itemClick" and opens the reply dialog.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected boolean processMessageDelegate(int msgId, Object... params) {
		boolean isProcessed = true;
		switch(msgId) {
		case 1001:
		case 2000: {
			CommentItem item = (CommentItem) params[0];
			int position = (Integer) params[1];
			// 填补参数
			Map<String, String> params0 = new HashMap<String, String>();
			params0.put("index", String.valueOf(position));
			params0.put("isUgc", String.valueOf(mIsUgc));
			params0.put("type", String.valueOf(mType));
			params0.put("typeId", String.valueOf(mItemId));
			params0.put("title", mTitle);

			StaUtils.trackPageEventWithParams(getPageName(), "page", params0);
			UserpageActivity.gotoPage(this, item.userName, item.nickName);
		}
		break;
		case 1002:
		case 2001: {
			CommentItem item = (CommentItem) params[0];
			((Integer) params[1]).intValue();
			commendSupport(item);
			break;
		}
		case 2002: {
			// 先统计，再回复
			CommentItem item = (CommentItem) params[0];
			int position = (Integer) params[1];
			// 填补参数
			Map<String, String> params0 = new HashMap<String, String>();
			params0.put("index", String.valueOf(position));
			params0.put("isUgc", String.valueOf(mIsUgc));
			params0.put("type", String.valueOf(mType));
			params0.put("typeId", String.valueOf(mItemId));
			params0.put("title", mTitle);

			StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params0);

			replyComment(item);
		}
		break;
		default:
			// Unknown ids go to the base class, whose result reports whether the message was
			// handled.
			isProcessed = super.processMessageDelegate(msgId, params);
			break;
		}
		return isProcessed;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mListDataLogic == null) {
			return;
		}
		// Maps a list position to a data index: position 2 is item 0 and position 5 is item 3.
		final int index = position - 2;
		final WBItem wbItem = mListDataLogic.getItem(index);
		if(wbItem == null) {
			return;
		}
		CommentItem item = (CommentItem) wbItem.getData();
		if(item == null) {
			return;
		}

		// 填补参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("index", String.valueOf(index));
		params.put("isUgc", String.valueOf(mIsUgc));
		params.put("type", String.valueOf(mType));
		params.put("typeId", String.valueOf(mItemId));
		params.put("title", mTitle);

		StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);

		replyComment(item);
	}

	/**
	 * Users cannot reply to their own comments: matching user names open no dialog. The dialog
	 * closes only when submitCommentReply returns true, so text that fails validation stays for
	 * editing.
	 */
	private void replyComment(final CommentItem item) {
		if(item == null) {
			return;
		}
		WbMsgLoginDO loginDO = mUserInfoManager.getLoginInfo();
		if(loginDO != null && (loginDO.userName.equals(item.userName))) {
			return;
		}
		final CustomEditDialog dialog = new CustomEditDialog(
				this);
		dialog.setHint("回复" + item.nickName + ": ");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setFilterEmoji(false);
		dialog.setPositiveOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean succ = submitCommentReply(item, dialog.getContent());
				if(succ) {
					dialog.dismiss();
				}
			}
		}).setNegativeOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * isUgc 1 with type 1 opens the self-picture page with no extras; all other items open
	 * DetailActivity tagged "comment". Errors are logged, not rethrown.
	 */
	private void gotoDetail() {
		try {
			if(mIsUgc == 1 && mType == 1) {
				Intent intent = new Intent(this, SelfPictureActivity.class);
				startActivity(intent);
			} else {
				DetailActivity.gotoDetail(this, "comment", mIsUgc, mType, mItemId);
			}
		} catch (Throwable e) {
			WBLog.logException(e);
		}
	}

	/**
	 * 检查用户是否已经登录
	 * 
	 * @return true代表已经登录否者未登录
	 */
	private boolean checkLogin() {
		// Starts the login flow and reports false, so callers abandon the submit; the comment text
		// is still in the field because it is cleared only after every check passes.
		if(!mUserInfoManager.isLoggedIn()) {
			LoginEntry.startLogin(this);
			return false;
		}
		return true;
	}

	private void submitComment() {
		// Checks run in this order: network, login, blank, then length.
		if(!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
			return;
		}
		if(!checkLogin()) {
			return;
		}

		String content = mContentEt.getText().toString();
		if(StringUtil.isBlank(content)) {
			UiUtils.showToast(this, "请输入评论内容", Toast.LENGTH_LONG);
			return;
		}
		// GBK length is checked on both sides: a text of GBK length 3 is rejected, while 4 and 300
		// are accepted and 301 is rejected.
		if(StringUtil.getGbkLength(content) < 4) {
			UiUtils.showToast(this, "评论不得少于4个字符哦", Toast.LENGTH_LONG);
			return;
		} else if(StringUtil.getGbkLength(content) > 300) {
			UiUtils.showToast(this, "评论不得超过300个字符哦", Toast.LENGTH_LONG);
			return;
		}

		// The field is cleared and the keyboard hidden before sending; the text lives on in the
		// local variable.
		mContentEt.getText().clear();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0); //强制隐藏键盘  

		WbMsgCommentSubmitReq req = new WbMsgCommentSubmitReq();
		req.isUgc = mIsUgc;
		req.type = mType;
		req.typeId = mItemId;
		// Only the request carries the Base64 encoding; the local list item keeps the plain text.
		req.content = StringUtil.encodeBase64Utf16(content);
		CommentSubmitHelper helper = new CommentSubmitHelper(req);
		helper.setListener(mOnCommentDataReceivedListener);
		mApiHandler.sendAsync("requestCommentSubmit", helper);
		// Inserted at position 0 without waiting for the server, so a rejected comment (-6 or
		// -1272) stays visible until the next reload.
		addComment(content);

		// 填补参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("isUgc", String.valueOf(mIsUgc));
		params.put("type", String.valueOf(mType));
		params.put("typeId", String.valueOf(mItemId));
		params.put("title", mTitle);

		StaUtils.trackPageEventWithParams(getPageName(), "post", params);
	}

	/**
	 * Builds the local row from the logged-in user's name, nickname and avatar, stamped with the
	 * current time.
	 */
	private void addComment(String content) {
		CommentItem item = new CommentItem();
		item.userName = mUserInfoManager.getUserName();
		item.nickName = mUserInfoManager.getNickName();
		item.facePicUrl = mUserInfoManager.getFacePicUrl();
		item.content = content;
		item.commentDate = DateUtil.getCurrentTime();
		WBItem wbItem = new WBItem();
		wbItem.setData(item);
		mListDataLogic.addItem(0, wbItem);
	}

	/**
	 * Returns true only once the request is sent; the dialog depends on this to decide whether to
	 * close.
	 */
	final boolean submitCommentReply(final CommentItem item, String content) {
		boolean succ = false;
		if(item == null) {
			return succ;
		}
		if(!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
			return succ;
		}
		if(!checkLogin()) {
			return succ;
		}
		if(StringUtil.isBlank(content)) {
			UiUtils.showToast(this, "请输入回复内容", Toast.LENGTH_LONG);
			return succ;
		}
		if(StringUtil.getGbkLength(content) < 4) {
			UiUtils.showToast(this, "内容不得少于4个字符哦", Toast.LENGTH_LONG);
			return succ;
		} else if(StringUtil.getGbkLength(content) > 300) {
			UiUtils.showToast(this, "内容不得超过300个字符哦", Toast.LENGTH_LONG);
			return succ;
		}

		WbMsgCommentReplySubmitReq req = new WbMsgCommentReplySubmitReq();
		req.isUgc = mIsUgc;
		req.type = mType;
		req.typeId = mItemId;
		req.commentInfoId = item.commentInfoId;
		req.replyUserName = item.userName;
		req.content = StringUtil.encodeBase64Utf16(content);
		CommentReplySubmitHelper helper = new CommentReplySubmitHelper(req);
		helper.setListener(mOnCommentDataReceivedListener);
		mApiHandler.sendAsync("requestCommentReplySubmit", helper);
		// Unlike submitComment, the count broadcast here fires right after sending instead of
		// waiting for result code 0.
		addReplyComment(item, content);
		// 更新评论列表的评论数
		Intent intent = new Intent("action_update_comment_count");
		intent.putExtra("key_type", String.valueOf(mType));
		intent.putExtra("key_item_id", String.valueOf(mItemId));
		WBBroadcastManager.sendLocalBroadcast(intent);
		return true;
	}

	/**
	 * Beyond the fields addComment sets, records the replied-to user id and nickname and copies
	 * the medals from the login info when present.
	 */
	private void addReplyComment(CommentItem commentItem, String replyContent) {
		CommentItem item = new CommentItem();
		item.userName = mUserInfoManager.getUserName();
		item.nickName = mUserInfoManager.getNickName();
		item.facePicUrl = mUserInfoManager.getFacePicUrl();
		item.content = replyContent;
		item.commentDate = DateUtil.getCurrentTime();
		WbMsgLoginDO loginDO = mUserInfoManager.getLoginInfo();
		if(loginDO != null) {
			item.medals = loginDO.medalRespList;
		}
		item.replyUserId = commentItem.userId;
		item.replyNickName = commentItem.nickName;
		WBItem wbItem = new WBItem();
		wbItem.setData(item);
		mListDataLogic.addItem(0, wbItem);
	}

	/**
	 * Already-supported comments are ignored. The row is looked up by commentInfoId in the list's
	 * own data, so the counter that changes is the one the adapter shows; if no row matches, no
	 * request is sent.
	 */
	private void commendSupport(CommentItem commentItem) {
		if(commentItem == null || commentItem.isSupport || mListDataLogic == null) {
			return;
		}
		if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
			return;
		}
		CommentItem item = null;
		try {
			ArrayList<WBItem> tmp = mListDataLogic.getItems();
			if(tmp == null || tmp.isEmpty()) {
				return;
			}
			for(WBItem data : tmp) {
				CommentItem tmpItem = (CommentItem) data.getData();
				if(tmpItem == null) {
					continue;
				}
				if(tmpItem.commentInfoId == commentItem.commentInfoId) {
					item = tmpItem;
					break;
				}
			}
			if(item == null) {
				return;
			}
			WbMsgCommentSupportReq req = new WbMsgCommentSupportReq();
			req.isUgc = mIsUgc;
			req.type = mType;
			req.typeId = mItemId;
			req.commentInfoId = item.commentInfoId;
			CommentSupportHelper helper = new CommentSupportHelper(req);
			// A fresh handler with no listener, so the support result is never observed; the local
			// flag and count change regardless.
			ApiHandler apiHandler = new ApiHandler();
			apiHandler.sendAsync("requestCommentSupport", helper);
			item.isSupport = true;
			// Supports are counted locally, e.g. 7 becomes 8, and notifyDataSetChanged redraws the
			// row.
			item.supportNumber ++;

			mListDataLogic.getAdapter().notifyDataSetChanged();
		} catch (Throwable e) {
			WBLog.logException(e);
		}
	}

	/**
	 * Shown for result code -6; it has a warning title and a single dismiss button, and touching
	 * outside does not close it.
	 */
	final void showForbidSpeakDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("警告").setMessageId(R.string.ao)
				.setNegativeButton(R.string.W, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

}
