/*
 * Builds a paged, pull-to-refresh list of one category's items and handles row taps plus the
 * comment, support and favorite actions that arrive as messages 1000 to 1002. The constructor
 * links a list-data logic to the category business source, resolves the user-info, support-flag
 * and favorites-flag services, and registers four local broadcast receivers. It then inflates the
 * page and shows cached data. Support and favorite taps are debounced through one shared handler:
 * the newest item goes into a pending field, and a delayed runnable sends the request, updates the
 * flag store and broadcasts the change. The receivers patch matching rows in place, so onDestroy
 * has to run to unregister them and stop the handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.favorites.AddFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.DelFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgAddFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgDelFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the item-click listener for its own list view and as the controller the adapter is
 * given, reading row actions in processMessageDelegate.
 */
public class CategoryListItemController extends BaseController implements AdapterView.OnItemClickListener {
    private String mPageName;

    private View mView;
    private WBListView mListView;
    private CategoryListItemBusiness mBusiness;
    /**
     * Package-private and read by nearly every handler below; most of them check it for null
     * before touching list data.
     */
    WBListDataLogic mListDataLogic;
    private CategoryListItemAdapter mAdapter;
    private DataLoadingView mDataLoadingView;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;
    private FavoritesFlagManager mFavoritesFlagManager;

    /**
     * Shared by the 350 ms pull-to-refresh delay, both debounce runnables and the award popup
     * post, and destroyed in onDestroy.
     */
    SafeHandler mHandler = new SafeHandler();

    /**
     * Receivers are registered before initView runs, so broadcasts sent while the cache loads can
     * already patch rows.
     */
    public CategoryListItemController(Context context, long categoryId) {
        super(context);
        // The category id only reaches the business object, which the data logic then uses as its
        // list source.
        mBusiness = new CategoryListItemBusiness(categoryId);
        mAdapter = new CategoryListItemAdapter(context, R.layout.category_list_item);
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // Each page load asks the business source for 20 items.
        mListDataLogic.setPageSize(20);

        // Services are looked up by string key and cast, so a key mapped to another type fails
        // here with a ClassCastException.
        mUserInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager)ServiceProxyFactory.getBaseProxy().getProxy("support_flag");
        mFavoritesFlagManager = (FavoritesFlagManager)ServiceProxyFactory.getBaseProxy().getProxy("favorite_flag");
        // Each receiver holds a reference to this controller until onDestroy unregisters it, so
        // every instance needs a matching onDestroy call.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));

        initView();
    }

    /**
     * Inflates the page, binds adapter and data logic to the list view, sets up pull-down refresh,
     * and finally loads cached data once every listener is attached.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.category_list_item_page, null);
        mListView = (WBListView) mView.findViewById(R.id.category_list_view);

        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.data_loading_view);
        // The first click listener retries the load and the second opens the device's wireless
        // settings, for the loading view's error states.
        WBListDataLogic.DefaultStateListener listDataListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
                new View.OnClickListener() {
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
		
		/* list view paging status listener */
        mListView.bindDataLogic(mAdapter, mListDataLogic, listDataListener);
        // Pull-down refresh only works because the head view and state listener are set right
        // after this call.
        mListView.enableDownRefresh(true);

		/* add a pull-to-refresh controller to list view for refreshing data */
        mListView.setPullDownHeadView(mView.findViewById(R.id.pull_down_head_view));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // Waits 350 ms before reloading, using the shared handler so the callback is
                // dropped once the controller is destroyed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);

        // Runs last so the cached rows reach an adapter and state listener that are already bound.
        mListDataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);

        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null){
            mHandler.destroy();
        }
    }

    /**
     * Maps the tapped list position to a data item and opens its detail page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic != null) {
            // Positions are shifted down by one, so position 0 counts as a non-data row; tapping
            // position 3 opens data item 2. Only the upper bound is checked here.
            if (position - 1 < mListDataLogic.getCount()) {
                WBItem wbItem = mListDataLogic.getItem(position - 1);
                if (wbItem != null){
                    // Each row's data is assumed to be a GoodsItem; other BaseItem types would
                    // fail this cast.
                    GoodsItem item = (GoodsItem) wbItem.getData();
                    DetailActivity.gotoDetail(mContext, item);
                }
            }
        }
    }

    /**
     * Expects obj[0] to be the row's BaseItem and obj[1] an Integer row index. Each of the three
     * codes logs an analytics event with index, isUgc, type, typeId and title, then acts and
     * returns true; other codes go to the base class.
     */
    @Override
    protected boolean processMessageDelegate(int what, Object... obj) {
        switch (what) {
            case 1000:
                BaseItem comment = (BaseItem) obj[0];
                int position1 = (Integer) obj[1];

                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("index", String.valueOf(position1));
                map1.put("isUgc", String.valueOf(comment.isUgc));
                map1.put("type", String.valueOf(comment.type));
                map1.put("typeId", String.valueOf(comment.typeId));
                map1.put("title", comment.title);
                // The event is tagged with mPageName, which stays null unless setPageName was
                // called.
                StaUtils.trackEventWithParams(getPageName(), "comment", map1);

                gotoComment(comment);
                return true;
            case 1001:
                BaseItem support = (BaseItem) obj[0];
                int position2 = (Integer) obj[1];

                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("index", String.valueOf(position2));
                map2.put("isUgc", String.valueOf(support.isUgc));
                map2.put("type", String.valueOf(support.type));
                map2.put("typeId", String.valueOf(support.typeId));
                map2.put("title", support.title);
                StaUtils.trackEventWithParams(getPageName(), "support", map2);

                support(support);
                return true;
            case 1002:
                BaseItem favorite = (BaseItem) obj[0];
                int position3 = (Integer) obj[1];

                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("index", String.valueOf(position3));
                map3.put("isUgc", String.valueOf(favorite.isUgc));
                map3.put("type", String.valueOf(favorite.type));
                map3.put("typeId", String.valueOf(favorite.typeId));
                map3.put("title", favorite.title);
                // isCollected still holds the state before the toggle, so true here means this tap
                // removes the favorite.
                if (favorite.isCollected){
                    StaUtils.trackEventWithParams(getPageName(), "removeFavorite", map3);
                }else{
                    StaUtils.trackEventWithParams(getPageName(), "favorite", map3);
                }

                favorite(favorite);
                return true;
            default: {
                return super.processMessageDelegate(what, obj);
            }
        }
    }

    /**
     * Opens the comment page for the item, passing type and typeId as strings.
     */
    private void gotoComment(BaseItem comment) {
        if (comment != null) {
            CommentActivity.gotoPage(mContext, comment.isUgc, String.valueOf(comment.type), String.valueOf(comment.typeId), comment.title);
        }
    }

    /**
     * Debounce window in milliseconds shared by support and favorite taps.
     */
    private static final int DELAY_REQUEST = 400;
    /**
     * Holds only the newest item waiting for support; a later tap inside the window replaces it.
     */
    BaseItem mNeedSupportItem;
    /**
     * Fires once the debounce window ends, shows the success toast and sends the support request
     * for the pending item.
     */
    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedSupportItem != null){
                UiUtils.showToast(mContext, R.string.support_tip, UiUtils.TOAST_SUCCESS);

                // An item that is already supported still gets the toast but sends no request. The
                // pending field is cleared either way.
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                }
                mNeedSupportItem = null;
            }
        }
    };

    /**
     * Rejects the tap when offline; otherwise it restarts the 400 ms timer. Taps on items A at 0
     * ms and B at 300 ms cancel A's run, and only B is sent, at 700 ms.
     */
    private void support(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.network_unavailable_tip, UiUtils.TOAST_FAIL);
                return;
            }

            mNeedSupportItem = item;
            mHandler.removeCallbacks(mSupportRunnable);
            mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
        }
    }

    /**
     * Records the support locally and broadcasts it before the server call, so the list updates at
     * once whatever the response.
     */
    final void requestAddSupport(BaseItem item) {
        if (item != null) {
            // The flag key joins nickname, isUgc, type and typeId with no separator; nickname
            // "bird", isUgc true, type 2, typeId 15 gives "birdtrue215".
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            // This controller's own support receiver also gets this broadcast, and that receiver
            // is what raises the row's count and marks it supported.
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = item.isUgc;
            req.type = item.type;
            req.typeId = item.typeId;
            SupportHelper dataHelper = new SupportHelper(req);
            // Only the support request has a response listener; the favorite requests below have
            // none.
            dataHelper.setListener(mOnSupportDataReceivedListener);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestSupport", dataHelper);
        }
    }

    /**
     * Ignores status and flag and acts only when the first payload object is an award, which it
     * shows through the shared handler.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener(){

        @Override
        public void onDataReceived(int status, int flag, final Object... obj) {
            if (mContext != null && obj != null && obj.length > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(obj[0] instanceof WbMsgAwardDO){
                            WbMsgAwardDO award = (WbMsgAwardDO)obj[0];
                            new AwardRemindManager().showAwardRemind(mContext, award);
                        }
                    }
                });
            }
        }
    };

    /**
     * Holds only the newest item waiting for a favorite toggle, cleared after the runnable handles
     * it.
     */
    BaseItem mNeedFavoriteItem;
    /**
     * Reads isCollected when it runs, not when the tap happened, to decide between removing and
     * adding the favorite.
     */
    private Runnable mFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedFavoriteItem != null){
                if (mNeedFavoriteItem.isCollected) {
                    UiUtils.showToast(mContext, R.string.favorite_remove_tip, UiUtils.TOAST_SUCCESS);
                    requestDeleteFavorite(mNeedFavoriteItem);
                } else {
                    UiUtils.showToast(mContext, R.string.favorite_add_tip, UiUtils.TOAST_SUCCESS);
                    requestAddFavorite(mNeedFavoriteItem);
                }
                mNeedFavoriteItem = null;
            }
        }
    };

    /**
     * Same offline check and debounce as support, reusing the 400 ms window with a separate
     * runnable so the two actions do not cancel each other.
     */
    private void favorite(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.network_unavailable_tip, UiUtils.TOAST_FAIL);
                return;
            }


            mNeedFavoriteItem = item;
            mHandler.removeCallbacks(mFavoriteRunnable);
            mHandler.postDelayed(mFavoriteRunnable, DELAY_REQUEST);
        }
    }

    /**
     * Unlike support, this sets isCollected and refreshes the adapter directly, and the broadcast
     * that follows then sets the same value again in the favorites receiver.
     */
    final void requestAddFavorite(BaseItem item) {
        if (item != null) {
            mFavoritesFlagManager.addFavorite(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            item.isCollected = true;
            mListDataLogic.getAdapter().notifyDataSetChanged();
            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);
            WbMsgAddFavoritesItemReq req = new WbMsgAddFavoritesItemReq();
            req.isUgc = item.isUgc;
            req.type = item.type;
            req.typeId = item.typeId;
            AddFavoritesItemHelper dataHelper = new AddFavoritesItemHelper(req);
            ApiHandler apiHandler = new ApiHandler();
            // No listener is set, so the server's reply is not handled here.
            apiHandler.sendAsync("requestAddFavorites", dataHelper);
        }
    }

    /**
     * Mirror of requestAddFavorite: removes the flag, clears isCollected, refreshes and broadcasts
     * "remove" before sending the delete request.
     */
    final void requestDeleteFavorite(BaseItem item) {
        if (item != null) {
            mFavoritesFlagManager.removeFavorite(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            item.isCollected = false;
            mListDataLogic.getAdapter().notifyDataSetChanged();
            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "remove");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);
            WbMsgDelFavoritesItemReq req = new WbMsgDelFavoritesItemReq();
            req.isUgc = item.isUgc;
            req.type = item.type;
            req.typeId = item.typeId;
            DelFavoritesItemHelper dataHelper = new DelFavoritesItemHelper(req);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestDeleteFavorites", dataHelper);
        }
    }

    /**
     * Adds one to the comment count of the first row whose typeId matches the broadcast id. Type
     * has to be non-blank but is not compared.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            // Rows are matched on typeId alone, so two items of different types
                            // that share an id would both fit and only the first would change.
                            if (item != null && item.typeId == Long.valueOf(itemId)) {
                                item.commentNumber += 1;
                                wbItem.setDirty(true);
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
     * Handles only the "add" action. It matches both typeId and type, and the isSupported guard
     * keeps a repeated broadcast from counting twice: a count of 5 becomes 6 once and stays 6.
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");

                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            if (item != null && item.typeId == Long.valueOf(itemId) && type.equals(String.valueOf(item.type))) {
                                if ("add".equals(action)) {
                                    if (!item.isSupported) {
                                        item.supportNumber += 1;
                                        item.isSupported = true;
                                    }
                                    // The row is marked dirty and redrawn even when it was already
                                    // supported.
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                }
                                // Stops at the first match whatever the action, so actions other
                                // than "add" change nothing.
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets or clears isCollected on the first row whose typeId matches, for "add" or "remove"
     * actions; type is checked for blank but never compared.
     */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");

                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            if (item != null && item.typeId == Long.valueOf(itemId)) {
                                if ("add".equals(action)) {
                                    item.isCollected = true;
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                } else if ("remove".equals(action)) {
                                    item.isCollected = false;
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Updates the follow state of every row written by the named user, with no break, because one
     * author can own several rows, then refreshes the adapter once after the loop.
     */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String username = intent.getStringExtra("key_username");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(username) && !StringUtil.isBlank(action)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            if (item != null && username.equals(item.userName)) {
                                if ("add".equals(action)) {
                                    // isAttention is an int flag: 1 after an "add" and 0 after a
                                    // "cancel".
                                    item.isAttention = 1;
                                } else if ("cancel".equals(action)) {
                                    item.isAttention = 0;
                                }
                                // Any other non-blank action leaves isAttention as it was but
                                // still marks the row dirty.
                                wbItem.setDirty(true);
                            }
                        }

                        // Runs whenever the list is non-empty, even if no row matched the user.
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Gives the analytics page name used by processMessageDelegate; it is null until set.
     */
    public String getPageName() {
        return mPageName;
    }

    /**
     * Should be called before any row action, or the analytics events carry a null page name.
     */
    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }
}
