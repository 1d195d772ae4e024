/*
 * Builds a recommendation feed screen around a pull-to-refresh list and turns taps on its rows
 * into navigation, analytics events and network actions (support, favorite, follow, share,
 * comment, search). Row actions arrive as numbered messages in processMessageDelegate, and plain
 * row clicks arrive in onItemClick. Support and favorite taps are stored as pending items and sent
 * after a 400 ms delay. If the user is not logged in, they are resumed by the login broadcast.
 * Five local broadcast receivers keep the loaded rows' comment counts, support, favorite and
 * follow flags in step with changes made here or on other screens. onDestroy unregisters all five
 * receivers.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.favorites.AddFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.DelFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgAddFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgDelFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.detail.goods.GoodsDetailActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.md360.MD360PlayerActivity;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.topic.TopicDetailActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the layout, the analytics page name and the list logic. This base class owns
 * the list, the adapter, the receivers and the pending-action state.
 */
public abstract class RecommendBaseController extends BaseController implements
		AdapterView.OnItemClickListener {

	/**
	 * Delay in milliseconds before a pending support or favorite request runs. A new tap within
	 * this window replaces the earlier scheduled run instead of adding a second one.
	 */
	private static final int DELAY_REQUEST = 400;

	private DataLoadingView mDataLoadingView;

	private View mView;

	private WBListView mListView;

	/**
	 * Runs the delayed support/favorite runnables, the pull-to-refresh reload and the UI work
	 * posted from network callbacks; it is destroyed in onDestroy.
	 */
	SafeHandler mHandler;

	/**
	 * Item waiting for a support request. It is kept while the login screen is shown so
	 * mLoginReceiver can resume it, and it is cleared by mSupportRunnable once handled.
	 */
	BaseItem mNeedSupportItem;

	/**
	 * Item waiting for a favorite toggle, with the same lifecycle as mNeedSupportItem but cleared
	 * by mFavoriteRunnable.
	 */
	BaseItem mNeedFavoriteItem;

	/**
	 * Item of the most recent follow request. mOnAttentionDataReceivedListener reads it when the
	 * response arrives, so a later follow tap before that changes which user name is broadcast.
	 */
	BaseItem mNeedAttentionItem;

	private UserInfoManager mUserInfoManager;

	private SupportFlagManager mSupportFlagManager;

	private FavoritesFlagManager mFavoritesFlagManager;

	/**
	 * Holds the loaded rows and drives loading. The receivers, runnables and request methods all
	 * read items from it and call its adapter's notifyDataSetChanged after changing an item.
	 */
	WBListDataLogic mListDataLogic;

	private RecommendAdapter mAdapter;

	private Share mShare;

	public RecommendBaseController(Context context) {
		super(context);

		// Must exist before any support, favorite or refresh call, because all delayed work is
		// posted through it.
		mHandler = new SafeHandler();

		mUserInfoManager = (UserInfoManager) ServiceProxyFactory
				.getBaseProxy().getProxy("user_info");

		mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory
				.getBaseProxy().getProxy("support_flag");

		mFavoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory
				.getBaseProxy().getProxy("favorite_flag");

		mAdapter = new RecommendAdapter(mContext);
		mAdapter.setController(this);

		mListDataLogic = new WBListDataLogic();
		// Each page request asks for 20 rows.
		mListDataLogic.setPageSize(20);

		// 登录完成后，继续完成点赞/收藏操作
		WBBroadcastManager.registerLocalReceiver(mLoginReceiver,
				new IntentFilter("action_login"));

		// 评论后，更新列表评论数量
		WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver,
				new IntentFilter("action_update_comment_count"));

		// 微支持后，修改列表项支持状态
		WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver,
				new IntentFilter("action_update_support"));

		// 添加/取消收藏后，修改列表项收藏状态
		WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver,
				new IntentFilter("action_update_favorites"));

		// 原创用户关注后，同步列表项关注状态
		WBBroadcastManager.registerLocalReceiver(mAttentionReceiver,
				new IntentFilter("action_attention"));

		// Runs last because it binds mAdapter and mListDataLogic, which are created above. The
		// receiver fields are already set by their initializers, which run before this constructor
		// body, so the registrations above never pass null.
		initView();
	}

	private void initView() {
		// The layout comes from the subclass, and both the loading view and the list are looked up
		// inside it, so every subclass layout must contain data_loading_view_recommand, list and
		// pull_down_view.
		mView = View.inflate(mContext, getLayoutResId(), null);

		mDataLoadingView = (DataLoadingView) mView
				.findViewById(R.id.data_loading_view_recommand);

		View.OnClickListener retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListDataLogic != null) {
					mListDataLogic.reload();
				}
			}
		};

		View.OnClickListener setListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkUtils.openWirelessSettings();
			}
		};

		// Shows loading, empty and error states in the loading view. Its retry button reloads the
		// list, and its settings button opens the system wireless settings.
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(
				mDataLoadingView, retryListener, setListener);

		mListView = (WBListView) mView.findViewById(R.id.list);
		// Connects adapter, data logic and state listener so loads from mListDataLogic fill this
		// list.
		mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		mListView.setOnItemClickListener(this);
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(mView.findViewById(R.id.pull_down_view));
		mListView
				.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

					@Override
					public void onRefresh() {
						// The reload is posted 350 ms after the pull gesture triggers instead of
						// running at once.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								mListDataLogic.reload();
							}
						}, 350L);
					}
				});
	}

	@Override
	public View getContentView() {
		return mView;
	}

	protected abstract int getLayoutResId();

	protected abstract String getPageName();

	protected abstract WBListDataLogic.IListLogic getListLogic();

	public WBListDataLogic getListDataLogic() {
		return mListDataLogic;
	}

	public WBListView getListView() {
		return mListView;
	}

	/**
	 * Loads cached rows only when logged in. Otherwise checkLogin opens the login screen, and
	 * mLoginReceiver loads the cache after a successful login if the list is still empty. The list
	 * logic is set again from the subclass before every load.
	 */
	public void loadCache() {
		if (mListDataLogic != null && checkLogin()) {
			mListDataLogic.setListLogic(this.getListLogic());
			mListDataLogic.loadCache();
		}
	}

	/**
	 * Same login gate as loadCache, but asks the data logic to refresh and scroll back to the
	 * first row.
	 */
	public void refreshThenBack2Top() {
		if (mListDataLogic != null && checkLogin()) {
			mListDataLogic.setListLogic(this.getListLogic());
			mListDataLogic.refreshAndScrollToTop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes each of the five registrations made in the constructor. A receiver left
		// registered would keep this controller reachable and keep updating a destroyed list.
		WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
		WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
		WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
		WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
		WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);

		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}

		if (mHandler != null) {
			mHandler.destroy();
		}

	}

	/**
	 * 修正position，默认减1
	 * 
	 * @param position
	 *            rawPosition
	 * @return correctedPosition
	 */
	protected int getFiexdPosition(int position) {
		// Converts the list's raw click position to an index into mListDataLogic. For example, raw
		// position 1 becomes item 0. Subclasses whose list has a different number of leading rows
		// override this.
		return position - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mListDataLogic != null) {

			// Without this shift, getItem would return the row after the one tapped.
			position = getFiexdPosition(position);

			WBItem item = mListDataLogic.getItem(position);
			if (item != null) {
				ContentUIItem data = (ContentUIItem) item.getData();

				BaseItem baseItem = null;

				// The row's slot type picks which field of ContentUIItem holds the content. Types
				// 8 and 4 both use videoItem, and unknown slot types leave baseItem null so
				// nothing happens.
				if (data.type == 0) {
					baseItem = data.goodsItem;
				} else if (data.type == 1) {
					baseItem = data.informationItem;
					// 话题
				} else if (data.type == 2) {
					baseItem = data.topicItem;
				} else if (data.type == 3) {
					baseItem = data.webItem;
				} else if (data.type == 8
						| data.type == 4) {
					baseItem = data.videoItem;
					// 用户说
				} else if (data.type == 5) {
					baseItem = data.talkItem;
				} else if (data.type == 6) {// 闪购
					baseItem = data.recommendFlashItem;
				} else if (data.type == 7) {// KOL
					baseItem = data.kolItem;
				}


				// The analytics event is logged before navigating. The switch below decides by the
				// content's own type, not by the row's slot type.
				if (baseItem != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("index",
							String.valueOf(position));
					map.put("isUgc",
							String.valueOf(baseItem.isUgc));
					map.put("type",
							String.valueOf(baseItem.type));
					map.put("typeId",
							String.valueOf(baseItem.typeId));
					map.put("title", baseItem.title);

					// 运营数据统计
					StaUtils.trackPageEventWithParams(getPageName(), "itemClick",
							map);

					// Types 7, 0 and 1 open the generic detail page. Type 2 opens topic detail, 3
					// the web page, 8 the 360 player, 4 the normal video player, 5 detail, and 6
					// the goods page by typeId. Any other type logs the click but opens nothing.
					switch (baseItem.type) {
					case 7:
					case 0:
					case 1: {
						DetailActivity.gotoDetail(mContext, baseItem);
						break;
					}
					//话题
					case 2: {
						if (baseItem instanceof TopicItem) {
							TopicDetailActivity.gotoDetail(mContext,
									(TopicItem) baseItem);
						}
						break;
					}
					// web
					case 3: {
						WBWebviewActivity.gotoPage(mContext, baseItem.htmlUrl);
						break;
					}
					// 360
					case 8: {
						if (baseItem instanceof VideoItem) {
							VideoItem videoItem = (VideoItem) baseItem;
							MD360PlayerActivity.gotoPlayVideo(mContext,
									videoItem.videoMediaId2, videoItem.title,
									videoItem.type, videoItem.typeId);
						}
						break;
					}
					// video
					case 4: {
						if (baseItem instanceof VideoItem) {
							VideoItem videoItem = (VideoItem) baseItem;
							VideoPlayerActivity.gotoPlayVideo(mContext,
									videoItem.videoMediaId2, videoItem.title,
									videoItem.type, videoItem.typeId);
						}
						break;
					}
					// user talk
					case 5: {
						if (baseItem != null) {
							DetailActivity.gotoDetail(mContext, baseItem);
						}
						break;
					}
					// 立即购买
					case 6: {
						// Only the typeId is passed, so the goods page loads the rest itself.
						GoodsDetailActivity.gotoPage(mContext, baseItem.typeId);
						break;
					}
					}
				}

			}
		}
	}

	@Override
	protected boolean processMessageDelegate(int msgId, Object... args) {
		// For ids 1000 to 1006 except 1003, args[0] is the BaseItem and args[1] its Integer row
		// position. Those fill the same five analytics keys (index, isUgc, type, typeId, title)
		// before the action runs.
		Object itemData = null;
		String searchWord = null;
		int position=-1;
		boolean isConsumed = true;

		switch (msgId) {
		// Comment tap: log, then open the comment page for the item.
		case 1000:
			itemData = (BaseItem)args[0];
			position=(Integer)args[1];

			Map<String, String> map = new HashMap<String, String>();
			map.put("index",
					String.valueOf(position));
			map.put("isUgc",
					String.valueOf(((BaseItem)itemData).isUgc));
			map.put("type",
					String.valueOf(((BaseItem)itemData).type));
			map.put("typeId",
					String.valueOf(((BaseItem)itemData).typeId));
			map.put("title",
					((BaseItem)itemData).title);

			// 运营数据统计
			StaUtils.trackPageEventWithParams(getPageName(), "comment", map);

			gotoComment((BaseItem) itemData);
			break;
		// Support tap: log, then start the delayed, login-gated support flow.
		case 1001:
			itemData = (BaseItem)args[0];
			position=(Integer)args[1];

			Map<String, String> supportMap = new HashMap<String, String>();
			supportMap.put("index",
					String.valueOf(position));
			supportMap.put("isUgc",
					String.valueOf(((BaseItem)itemData).isUgc));
			supportMap.put("type",
					String.valueOf(((BaseItem)itemData).type));
			supportMap.put("typeId",
					String.valueOf(((BaseItem)itemData).typeId));
			supportMap.put("title",
					((BaseItem)itemData).title);


			// 运营数据统计
			StaUtils.trackPageEventWithParams(getPageName(), "support", supportMap);

			support((BaseItem) itemData);

			break;
		// Favorite tap: the event name depends on the flag before the toggle, so a collected item
		// logs removeFavorite and an uncollected one logs favorite.
		case 1002:
			itemData = (BaseItem)args[0];
			position=(Integer)args[1];

			Map<String, String> favoriteMap = new HashMap<String, String>();
			favoriteMap.put("index",
					String.valueOf(position));
			favoriteMap.put("isUgc",
					String.valueOf(((BaseItem)itemData).isUgc));
			favoriteMap.put("type",
					String.valueOf(((BaseItem)itemData).type));
			favoriteMap.put("typeId",
					String.valueOf(((BaseItem)itemData).typeId));
			favoriteMap.put("title",
					((BaseItem)itemData).title);

			// Read before favorite() because the runnable later flips isCollected.
			if(((BaseItem)itemData).isCollected) {
				// 运营数据统计
				StaUtils.trackPageEventWithParams(getPageName(), "removeFavorite",
						favoriteMap);
			} else {
				// 运营数据统计
				StaUtils.trackPageEventWithParams(getPageName(), "favorite",
						favoriteMap);
			}


			favorite((BaseItem) itemData);
			break;
		case 1003:
			// Here args[0] is a WbMsgCommonItemDO, not a BaseItem, and is wrapped in a new
			// BaseItem before opening detail. No analytics event is logged for this id.
			itemData = args[0];

			boolean showComment = (Integer) args[1] != 0;
			int focusedPosition = (Integer) args[2];

			BaseItem detailItem = new BaseItem((WbMsgCommonItemDO) itemData);
			DetailActivity.gotoDetail(mContext, detailItem);
			break;
		case 1004:
			// Share message: args are item, preview drawable and position. Any failure, such as
			// wrong argument types, is logged and swallowed. Nothing is shared if the item or
			// drawable is null.
			try {
				itemData = (BaseItem) args[0];
				Drawable drawable = (Drawable) args[1];
				position = (Integer) args[2];
				if (itemData != null && null != drawable) {

					Map<String, String> shareMap = new HashMap<String, String>();
					shareMap.put("index",
							String.valueOf(position));
					shareMap.put("isUgc", String.valueOf(((BaseItem) itemData).isUgc));
					shareMap.put("type", String.valueOf(((BaseItem) itemData).type));
					shareMap.put("typeId", String.valueOf(((BaseItem) itemData).typeId));
					shareMap.put("title", ((BaseItem) itemData).title);

					// 运营数据统计
					StaUtils.trackPageEventWithParams(getPageName(), "share", shareMap);

					share((BaseItem) itemData, drawable);
					isConsumed = true;
				}
			} catch (Throwable throwable) {
				WBLog.logException(throwable);
			}
			break;
		// Author tap: log the page event, then open the author's user page.
		case 1005:
			itemData = (BaseItem) args[0];
			position = (Integer) args[1];

			Map<String, String> userInfoMap = new HashMap<String, String>();
			userInfoMap.put("index",
					String.valueOf(position));
			userInfoMap.put("isUgc",
					String.valueOf(((BaseItem) itemData).isUgc));
			userInfoMap.put("type",
					String.valueOf(((BaseItem) itemData).type));
			userInfoMap.put("typeId",
					String.valueOf(((BaseItem) itemData).typeId));
			userInfoMap.put("title",
					((BaseItem) itemData).title);

			// 运营数据统计
			StaUtils.trackPageEventWithParams(getPageName(), "page", userInfoMap);

			gotoUserInfo((BaseItem) itemData);
			break;
		// Follow tap: log, then send the follow request immediately, with no login gate or delay.
		case 1006:
			itemData = (BaseItem) args[0];
			position = (Integer) args[1];

			Map<String, String> attentionMap = new HashMap<String, String>();
			attentionMap.put("index",
					String.valueOf(position));
			attentionMap.put("isUgc",
					String.valueOf(((BaseItem) itemData).isUgc));
			attentionMap.put("type",
					String.valueOf(((BaseItem) itemData).type));
			attentionMap.put("typeId",
					String.valueOf(((BaseItem) itemData).typeId));
			attentionMap.put("title",
					((BaseItem) itemData).title);

			// 运营数据统计
			StaUtils.trackPageEventWithParams(getPageName(), "attention", attentionMap);

			attention((BaseItem) itemData);
			break;
		case 1007:
			// Search-label tap: args[0] is the label text, and blank text opens nothing.
			searchWord = (String) args[0];
			gotoSearchLabel(searchWord);
			break;
		default:
			// Unknown ids go to the base controller, whose answer is returned.
			isConsumed = super.processMessageDelegate(msgId, args);
			break;
		}

		return isConsumed;
	}

	protected boolean checkLogin() {
		// Besides answering, this opens the login screen when logged out, so callers that get
		// false need not start login themselves.
		boolean loggedIn = mUserInfoManager.isLoggedIn();
		if (!loggedIn) {
			LoginEntry.startLogin(mContext);
		}
		return loggedIn;
	}

	private void gotoComment(BaseItem item) {
		if (item != null) {
			// Type and typeId are passed to the comment page as strings, the same form the
			// comment-count broadcast carries back.
			CommentActivity.gotoPage(mContext, item.isUgc, String.valueOf(item.type), String.valueOf(item.typeId),item.title);
		}
	}

	private void gotoUserInfo(BaseItem itemData) {
		if (itemData != null) {
			UserpageActivity.gotoPage(mContext, itemData.userName, itemData.author);
		}
	}

	private void gotoSearchLabel(String searchWord) {
		// Blank labels are ignored, so no search page opens for an empty tag.
		if (!StringUtil.isBlank(searchWord)) {
			SearchLabelActivity.gotoPage(mContext, searchWord);
		}
	}

	/**
	 * 登录成功后继续完成点赞/收藏操作
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On login_success, an empty list means nothing was loaded before login, so the cache
			// is loaded. Otherwise any support or favorite tap made while logged out is replayed.
			if (mListDataLogic != null) {
				String action = intent.getStringExtra("action");
				if ("login_success".equals(action)) {
					if (mListDataLogic.getCount() == 0) {
						mListDataLogic.setListLogic(getListLogic());
						mListDataLogic.loadCache();
					} else {
						if (mNeedSupportItem != null) {
							support(mNeedSupportItem);
						}
						if (mNeedFavoriteItem != null) {
							favorite(mNeedFavoriteItem);
						}
					}
				} else {
					// Any other login result drops the pending support and favorite so they are
					// not replayed by a later login.
					mNeedSupportItem = null;
					mNeedFavoriteItem = null;
				}
			}
		}
	};

	/**
	 * 更新评论数量
	 */
	private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic != null) {
				String type = intent.getStringExtra("key_type");// 内容所在列表的类型
				String typeId = intent.getStringExtra("key_item_id");// 内容所在列表的类型ID
				// Blank type or id is ignored; both are parsed as numbers for the comparison
				// below.
				if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)) {
					return;
				}
				ArrayList<WBItem> items = mListDataLogic.getItems();

				if (items == null || items.isEmpty()) {
					return;
				}

				// Only goods, information and the two video slot types are searched. Only the
				// first row whose content type and typeId match gets the increment. For example,
				// key_type "4" and key_item_id "77" turn commentNumber 3 into 4 on the first video
				// item 4/77.
				for (WBItem wbItem : items) {
					ContentUIItem data = (ContentUIItem) wbItem.getData();

					BaseItem baseItem = null;

					if (data.type == 0) {
						baseItem = data.goodsItem;
					} else if (data.type == 1) {
						baseItem = data.informationItem;
					} else if (data.type == 8) {
						baseItem = data.videoItem;
					} else if (data.type == 4) {
						baseItem = data.videoItem;
					}

					if (baseItem != null) {
						if (baseItem.typeId == Long.valueOf(typeId)
								&& baseItem.type == Integer.valueOf(type)) {
							baseItem.commentNumber += 1;
							mListDataLogic.getAdapter().notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * 更新点赞信息
	 */
	private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Also requires an adapter, since a match calls notifyDataSetChanged on it.
			if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
				String type = intent.getStringExtra("key_type");// 内容所在列表的类型
				String typeId = intent.getStringExtra("key_item_id");// 内容所在列表的类型ID
				String action = intent.getStringExtra("key_action");
				if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)) {
					return;
				}

				ArrayList<WBItem> items = mListDataLogic.getItems();

				if (items == null || items.isEmpty()) {
					return;
				}

				for (WBItem wbItem : items) {
					ContentUIItem data = (ContentUIItem) wbItem.getData();

					BaseItem baseItem = null;

					if (data.type == 0) {
						baseItem = data.goodsItem;
					} else if (data.type == 1) {
						baseItem = data.informationItem;
					} else if (data.type == 8) {
						baseItem = data.videoItem;
					} else if (data.type == 4) {
						baseItem = data.videoItem;
					}

					if (baseItem != null) {
						if (baseItem.typeId == Long.valueOf(typeId)
								&& baseItem.type == Integer.valueOf(type)) {
							// Only "add" changes anything. The isSupported check keeps the count
							// from rising twice when the same support is broadcast again. The loop
							// still stops at the first match whatever the action.
							if ("add".equals(action)) {
								if (!baseItem.isSupported) {
									baseItem.supportNumber += 1;
									baseItem.isSupported = true;
								}
								mListDataLogic.getAdapter().notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * 更新收藏信息
	 */
	private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same matching as the support receiver. "add" sets and "remove" clears isCollected on
			// the first match, then stops; any other action leaves the row unchanged and keeps
			// searching.
			if (mListDataLogic != null) {
				String type = intent.getStringExtra("key_type");// 内容所在列表的类型
				String typeId = intent.getStringExtra("key_item_id");// 内容所在列表的类型ID
				String action = intent.getStringExtra("key_action");
				if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)) {
					return;
				}

				ArrayList<WBItem> items = mListDataLogic.getItems();
				if (items == null || items.isEmpty()) {
					return;
				}

				for (WBItem wbItem : items) {
					ContentUIItem data = (ContentUIItem) wbItem.getData();

					BaseItem baseItem = null;

					if (data.type == 0) {
						baseItem = data.goodsItem;
					} else if (data.type == 1) {
						baseItem = data.informationItem;
					} else if (data.type == 8) {
						baseItem = data.videoItem;
					} else if (data.type == 4) {
						baseItem = data.videoItem;
					}

					if (baseItem != null) {
						if (baseItem.typeId == Long.valueOf(typeId)
								&& baseItem.type == Integer.valueOf(type)) {
							if ("add".equals(action)) {
								baseItem.isCollected = true;
								mListDataLogic.getAdapter().notifyDataSetChanged();
								break;
							} else if ("remove".equals(action)) {
								baseItem.isCollected = false;
								mListDataLogic.getAdapter().notifyDataSetChanged();
								break;
							}
						}
					}
				}

			}
		}
	};

	/**
	 * 更新关注信息
	 */
	private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches by author user name instead of content id. "add" sets isAttention to 1 and
			// "cancel" to 0.
			if (mListDataLogic != null) {
				String username = intent.getStringExtra("key_username");
				String action = intent.getStringExtra("key_action");
				if (StringUtil.isBlank(username) || StringUtil.isBlank(action)) {
					return;
				}

				ArrayList<WBItem> items = mListDataLogic.getItems();
				if (items == null || items.isEmpty()) {
					return;
				}

				for (WBItem wbItem : items) {
					ContentUIItem data = (ContentUIItem) wbItem.getData();

					BaseItem baseItem = null;
					// Type 0 rows use goodsItem and every other slot type uses informationItem, so
					// rows whose content is only in another field are skipped.
					if (data.type == 0) {
						baseItem = data.goodsItem;
					} else {
						baseItem = data.informationItem;
					}

					// There is no break: every loaded row by this author is updated, and the
					// adapter is notified once after the loop.
					if (baseItem != null && username.equals(baseItem.userName)) {
						if ("add".equals(action)) {
							baseItem.isAttention = 1;
						} else if ("cancel".equals(action)) {
							baseItem.isAttention = 0;
						}
					}
				}
				mListDataLogic.getAdapter().notifyDataSetChanged();
			}
		}
	};

	final void support(BaseItem item) {
		// With no network, a toast is shown and nothing is stored, so the tap is not replayed
		// after login.
		if (item == null || mListDataLogic == null) {
			return;
		}

		if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			UiUtils.showToast(mContext,
					R.string.toast_error_network_not_connected, 1);
			return;
		}

		// Stored before the login check so mLoginReceiver can resume it after the user logs in.
		mNeedSupportItem = item;

		if (checkLogin()) {
			// Cancels a run already waiting, so quick repeated taps give one request. The runnable
			// reads mNeedSupportItem when it runs, so the last item tapped wins.
			mHandler.removeCallbacks(mSupportRunnable);
			mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
		}
	}

	private Runnable mSupportRunnable = new Runnable() {
		@Override
		public void run() {
			// The success toast shows even when the item is already supported; only an unsupported
			// item sends a request.
			if (mNeedSupportItem != null) {
				int toastRes = R.string.toast_add_support;
				UiUtils.showToast(mContext, toastRes, UiUtils.TOAST_SUCCESS);

				if (!mNeedSupportItem.isSupported) {
					requestAddSupport(mNeedSupportItem);
				}
				mNeedSupportItem = null;
			}
		}
	};

	final void requestAddSupport(BaseItem item) {
		if (item != null) {
			// The local flag key joins nickname, isUgc, type and typeId with no separator.
			String supportFlag = mUserInfoManager.getNickName() + item.isUgc
					+ item.type + item.typeId;
			mSupportFlagManager.addSupported(supportFlag);
			// This broadcast, not a direct change to the item, raises the count and sets
			// isSupported in this list and in any other registered controller, through
			// mUpdateSupportReceiver.
			Intent intent = new Intent("action_update_support");
			intent.putExtra("key_action", "add");
			intent.putExtra("key_type", String.valueOf(item.type));
			intent.putExtra("key_item_id", String.valueOf(item.typeId));
			WBBroadcastManager.sendLocalBroadcast(intent);

			WbMsgSupportReq wbMsgSupportReq = new WbMsgSupportReq();
			wbMsgSupportReq.isUgc = item.isUgc;
			wbMsgSupportReq.type = item.type;
			wbMsgSupportReq.typeId = item.typeId;

			SupportHelper helper = new SupportHelper(wbMsgSupportReq);
			helper.setListener(mOnSupportDataReceivedListener);
			// Sent asynchronously; the response only matters for the award reminder.
			new ApiHandler().sendAsync("requestSupport",
					helper);
		}
	}

	private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(int err, int subErr, final Object... args) {
			// The error codes are not checked. Any response whose first argument is a WbMsgAwardDO
			// shows the award reminder, posted through mHandler.
			if (mContext != null && args != null && args.length > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 弹出奖励提醒
						Object awardObj = args[0];
						if (awardObj instanceof WbMsgAwardDO) {
							WbMsgAwardDO award = (WbMsgAwardDO) awardObj;
							AwardRemindManager awardRemindManager = new AwardRemindManager();
							awardRemindManager.showAwardRemind(mContext, award);
						}

					}
				});
			}
		}
	};

	final void favorite(BaseItem item) {
		// Same network check, pending-item and debounce flow as support(), using
		// mFavoriteRunnable.
		if (item == null || mListDataLogic == null) {
			return;
		}

		if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			UiUtils.showToast(mContext,
					R.string.toast_error_network_not_connected, 1);
			return;
		}

		mNeedFavoriteItem = item;

		if (checkLogin()) {
			mHandler.removeCallbacks(mFavoriteRunnable);
			mHandler.postDelayed(mFavoriteRunnable, DELAY_REQUEST);
		}
	}

	private Runnable mFavoriteRunnable = new Runnable() {
		@Override
		public void run() {
			if (mNeedFavoriteItem != null) {
				// The current isCollected flag picks the direction: a collected item is removed
				// and an uncollected one is added. The toast is shown before the request is sent.
				if (mNeedFavoriteItem.isCollected) {
					int toastRes = R.string.toast_remove_favorite;
					UiUtils.showToast(mContext, toastRes, UiUtils.TOAST_SUCCESS);
					requestDeleteFavorite(mNeedFavoriteItem);
				} else {
					int toastRes = R.string.toast_add_favorite;
					UiUtils.showToast(mContext, toastRes, UiUtils.TOAST_SUCCESS);
					requestAddFavorite(mNeedFavoriteItem);
				}
				mNeedFavoriteItem = null;
			}

		}
	};

	final void requestAddFavorite(BaseItem item) {
		if (item != null) {
			// Same flag key as support, kept in the favorites flag manager.
			String favoriteFlag = mUserInfoManager.getNickName() + item.isUgc
					+ item.type + item.typeId;
			mFavoritesFlagManager.addFavorite(favoriteFlag);
			// Unlike support, the item is changed here and the list redrawn at once, without a
			// broadcast and without waiting for the response. The request has no listener.
			item.isCollected = true;
			mListDataLogic.getAdapter().notifyDataSetChanged();

			WbMsgAddFavoritesItemReq reqInfo = new WbMsgAddFavoritesItemReq();
			reqInfo.isUgc = item.isUgc;
			reqInfo.type = item.type;
			reqInfo.typeId = item.typeId;
			AddFavoritesItemHelper helper = new AddFavoritesItemHelper(reqInfo);
			ApiHandler handler = new ApiHandler();
			handler.sendAsync("requestAddFavorites",
					helper);
		}
	}

	final void requestDeleteFavorite(BaseItem item) {
		if (item != null) {
			String favoriteFlag = mUserInfoManager.getNickName() + item.isUgc
					+ item.type + item.typeId;
			mFavoritesFlagManager.removeFavorite(favoriteFlag);
			// Mirror of requestAddFavorite: the local flag and isCollected are cleared before the
			// delete request is sent.
			item.isCollected = false;
			mListDataLogic.getAdapter().notifyDataSetChanged();

			WbMsgDelFavoritesItemReq reqInfo = new WbMsgDelFavoritesItemReq();
			reqInfo.isUgc = item.isUgc;
			reqInfo.type = item.type;
			reqInfo.typeId = item.typeId;
			DelFavoritesItemHelper helper = new DelFavoritesItemHelper(reqInfo);
			ApiHandler handler = new ApiHandler();
			handler.sendAsync(
					"requestDeleteFavorites", helper);
		}
	}

	private void attention(BaseItem item) {
		if (item != null) {
			// No login check or network check is made here; the request carries only the author's
			// user name.
			mNeedAttentionItem = item;
			WbMsgAttentionReq wbMsgAttentionReq = new WbMsgAttentionReq();
			wbMsgAttentionReq.userName = mNeedAttentionItem.userName;
			AttentionHelper helper = new AttentionHelper(wbMsgAttentionReq);
			helper.setListener(mOnAttentionDataReceivedListener);
			new ApiHandler().sendAsync("requestAttention", helper);
		}
	}

	private OnDataReceivedListener mOnAttentionDataReceivedListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(final int err, final int subErr,
				Object... args) {
			// Does nothing if no follow item is stored. On err 0 it broadcasts "add" for the
			// stored user so mAttentionReceiver marks all their rows. Any other err shows the API
			// error for subErr.
			if (mNeedAttentionItem != null) {
				if (err == 0) {
					Intent boradcastIntent = new Intent("action_attention");
					boradcastIntent.putExtra("key_username",
							mNeedAttentionItem.userName);
					boradcastIntent.putExtra("key_action",
							"add");
					WBBroadcastManager.sendLocalBroadcast(boradcastIntent);
				}
				// The toast is posted through mHandler instead of being shown directly from the
				// callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (err == 0) {
							UiUtils.showToast(mContext,
									R.string.toast_user_info_attention_success,
									2);
						} else {
							ApiErrToast.showApiError(mContext, subErr);
						}
					}
				});

			}
		}
	};

	private void share(BaseItem data, Drawable drawable) {
		// One Share instance is created on first use and reused; the page name is set again on
		// each call.
		if (null == mShare) {
			mShare = new Share(mContext);
		}
		mShare.setPageName(getPageName());

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.title = data.title;
		shareInfo.description = data.introduction;
		shareInfo.url = data.htmlUrl;
		// Video items share their video cover and other items their cover picture. Both are passed
		// through the CDN URL helper with the same size.
		if (data instanceof VideoItem) {
			VideoItem videoItem = (VideoItem) data;
			shareInfo.imageUrl = UrlUtils.getCdnUrl(videoItem.videoCoverUrl,
					UrlUtils.IMG_SIZE.SIZE_20000x400);
		} else {
			shareInfo.imageUrl = UrlUtils.getCdnUrl(data.coverPicUrl,
					UrlUtils.IMG_SIZE.SIZE_20000x400);
		}
		// The list's already loaded drawable becomes the share thumbnail.
		shareInfo.thumb = Utils.drawableToThumbnail(drawable);

		// The share parameter joins isUgc, type and typeId with underscores. For example, type 4
		// and typeId 77 give the isUgc value followed by "_4_77".
		String params = data.isUgc + "_" + data.type + "_" + data.typeId;
		mShare.sendShare(shareInfo, params);
	}

}
