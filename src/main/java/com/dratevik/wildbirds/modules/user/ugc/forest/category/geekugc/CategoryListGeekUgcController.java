/*
 * Shows a pull-to-refresh list of goods for one category id, paged 20 at a time by WBListDataLogic
 * over CategoryListGeekUgcBusiness. Row actions arrive as message types 1000 to 1004 and become
 * tracking events plus comment, support, favorite, user page or follow actions. Support and
 * favorite taps wait DELAY_REQUEST on mHandler, then update flag managers, broadcast the change
 * and send an async request. Four local receivers, registered in the constructor, patch loaded
 * items in place when comment, support, favorite or follow state changes. onDestroy must run to
 * unregister them and destroy the data logic and handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.geekugc;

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
import com.dratevik.wildbirds.modules.common.ApiErrToast;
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
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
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
import java.util.HashMap;
import java.util.Map;

public class CategoryListGeekUgcController extends BaseController implements AdapterView.OnItemClickListener {
    /**
     * Wait in milliseconds before a queued support or favorite request runs; a new tap inside this
     * window cancels the pending run and starts the wait again.
     */
    private static final int DELAY_REQUEST = 400;

    private View mView;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;

    private CategoryListGeekUgcBusiness mBusiness;
    private CategoryListGeekUgcAdapter mAdapter;
    /**
     * Holds the loaded WBItem list and its paging; each WBItem wraps a BaseItem, which the
     * receivers and favorite requests change in place before refreshing the adapter from
     * getAdapter().
     */
    WBListDataLogic mListDataLogic;

    /**
     * Page name passed to every StaUtils tracking call in this class; it stays null until
     * setPageName is called.
     */
    private String mPageName;

    private UserInfoManager mUserInfoManager;
    /**
     * The support and favorite managers store flags under a key made of the current nickname
     * followed by isUgc, type and typeId with no separator, so type 3 and typeId 42 add "342"
     * after the nickname and isUgc; all three managers are fetched once by name from
     * ServiceProxyFactory and cast.
     */
    private SupportFlagManager mSupportFlagManager;
    private FavoritesFlagManager mFavoritesFlagManager;

    /**
     * Field initializers, including mHandler, both runnables, the support listener and all four
     * receivers, run before this body, so the receivers registered here and the callbacks wired in
     * initView are already non-null. The id goes to the business object, which the data logic
     * pages through with a page size of 20.
     */
    public CategoryListGeekUgcController(Context context, long id) {
        super(context);

        // 初始化业务
        mBusiness = new CategoryListGeekUgcBusiness(id);
        mAdapter = new CategoryListGeekUgcAdapter(context, R.layout.aX);
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        mListDataLogic.setPageSize(20);

        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getProxy("support_flag");
        mFavoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory.getBaseProxy().getProxy("favorite_flag");

        // Each registration here is paired with an unregister call in onDestroy; the action
        // strings must match the ones the send sites in this class use.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));

        // 初始化布局视图
        initView();
    }

    /**
     * Inflates the layout, binds adapter and data logic to the list with a loading-state listener,
     * sets up pull-down refresh and item clicks, and calls loadCache last so every listener is in
     * place before any data arrives.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.T, null);
        mListView = (WBListView) mView.findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.cf);

        // The first click handler reloads the list, the second opens the wireless settings; which
        // control on DataLoadingView fires each one is decided inside DefaultStateListener.
        WBListDataLogic.DefaultStateListener statListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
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
        mListView.bindDataLogic(mAdapter, mListDataLogic, statListener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload is posted through mHandler with a fixed 350 ms delay instead of being
                // called at once, so a release at t=0 reloads at t=350.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);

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
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of data indexes, so position 1 reads item 0 and position n
        // reads item n-1; the check keeps position-1 below getCount(). The data is cast to
        // GoodsItem, so each item shown here must hold one.
        if (mListDataLogic != null && (position - 1) < mListDataLogic.getCount()) {
            WBItem wbItem = mListDataLogic.getItem(position - 1);
            if (wbItem != null) {
                GoodsItem item = (GoodsItem) wbItem.getData();
                DetailActivity.gotoDetail(mContext, item);
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int msgType, Object... args) {
        boolean result = false;
        switch (msgType) {
            case 1004:
                result = true;
                BaseItem attentionItem = (BaseItem) args[0];
                int position = (Integer) args[1];

                Map<String, String> attentionParams = new HashMap<String, String>();
                attentionParams.put("index", String.valueOf(position));
                attentionParams.put("isUgc", String.valueOf(attentionItem.isUgc));
                attentionParams.put("type", String.valueOf(attentionItem.type));
                attentionParams.put("typeId", String.valueOf(attentionItem.typeId));
                attentionParams.put("title", attentionItem.title);
                StaUtils.trackEventWithParams(getPageName(), "attention", attentionParams);
                attention(attentionItem);
                break;
            case 1001:
                result = true;
                BaseItem supportItem = (BaseItem) args[0];
                int pos = (Integer) args[1];

                Map<String, String> supportParams = new HashMap<String, String>();
                supportParams.put("index", String.valueOf(pos));
                supportParams.put("isUgc", String.valueOf(supportItem.isUgc));
                supportParams.put("type", String.valueOf(supportItem.type));
                supportParams.put("typeId", String.valueOf(supportItem.typeId));
                supportParams.put("title", supportItem.title);
                StaUtils.trackEventWithParams(getPageName(), "support", supportParams);
                support(supportItem);
                break;
            case 1003:
                result = true;
                BaseItem userItem = (BaseItem) args[0];
                int userPos = (Integer) args[1];

                Map<String, String> userParams = new HashMap<String, String>();
                userParams.put("index", String.valueOf(userPos));
                userParams.put("isUgc", String.valueOf(userItem.isUgc));
                userParams.put("type", String.valueOf(userItem.type));
                userParams.put("typeId", String.valueOf(userItem.typeId));
                userParams.put("title", userItem.title);
                StaUtils.trackEventWithParams(getPageName(), "page", userParams);
                gotoUserInfo(userItem);
                break;
            case 1000:
                result = true;
                BaseItem baseItem = (BaseItem) args[0];
                int itemPos = (Integer) args[1];

                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(itemPos));
                params.put("isUgc", String.valueOf(baseItem.isUgc));
                params.put("type", String.valueOf(baseItem.type));
                params.put("typeId", String.valueOf(baseItem.typeId));
                params.put("title", baseItem.title);
                StaUtils.trackEventWithParams(getPageName(), "comment", params);
                gotoComment(baseItem);
                break;
            case 1002:
                result = true;
                BaseItem favoriteItem = (BaseItem) args[0];
                int favoritePos = (Integer) args[1];

                Map<String, String> favoriteParams = new HashMap<String, String>();
                favoriteParams.put("index", String.valueOf(favoritePos));
                favoriteParams.put("isUgc", String.valueOf(favoriteItem.isUgc));
                favoriteParams.put("type", String.valueOf(favoriteItem.type));
                favoriteParams.put("typeId", String.valueOf(favoriteItem.typeId));
                favoriteParams.put("title", favoriteItem.title);

                // The event name reflects the state before the toggle: a collected item logs
                // removeFavorite, otherwise favorite. The real add or remove is chosen later in
                // mFavoriteRunnable from isCollected at run time.
                if (favoriteItem.isCollected) {
                    StaUtils.trackEventWithParams(getPageName(), "removeFavorite", favoriteParams);
                } else {
                    StaUtils.trackEventWithParams(getPageName(), "favorite", favoriteParams);
                }
                favorite(favoriteItem);
                break;
            default:
                result = super.processMessageDelegate(msgType, args);
                break;
        }

        return result;
    }

    /**
     * Opens the user page with the item's userName and author; a null item does nothing.
     */
    private void gotoUserInfo(BaseItem item) {
        if (item != null) {
            UserpageActivity.gotoPage(mContext, item.userName, item.author);
        }
    }

    /**
     * Opens comments with type and typeId converted to strings, e.g. type 3 and typeId 42 are
     * passed as "3" and "42"; a null item does nothing.
     */
    private void gotoComment(BaseItem item) {
        if (item != null) {
            CommentActivity.gotoPage(mContext, item.isUgc, String.valueOf(item.type), String.valueOf(item.typeId), item.title);
        }
    }

    /**
     * Single slot for the item waiting on the delayed support run; a later tap overwrites it, so
     * only the newest item is sent.
     */
    BaseItem mNeedSupportItem;

    /**
     * The follow request targets item.userName. The result is handled by a listener from
     * newAttentionListener, which holds the item.
     */
    private void attention(BaseItem item) {
        if (item != null) {
            WbMsgAttentionReq req = new WbMsgAttentionReq();
            req.userName = item.userName;
            AttentionHelper attentionHelper = new AttentionHelper(req);
            attentionHelper.setListener(newAttentionListener(item));
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestAttention", attentionHelper);
        }
    }

    private OnDataReceivedListener newAttentionListener(final BaseItem item) {
        return new OnDataReceivedListener() {

            @Override
            public void onDataReceived(final int result, final int errorCode, Object... args) {
                // Each response reports for the item its request was sent for.
                if (item != null) {

                    // A result of 0 counts as success and sends an add on action_attention, the
                    // filter mAttentionReceiver is registered for, carrying the item's userName.
                    // Any other result sends nothing and only shows an API error toast for
                    // errorCode.
                    if (result == 0) {
                        Intent intent = new Intent("action_attention");
                        intent.putExtra("key_username", item.userName);
                        intent.putExtra("key_action", "add");
                        WBBroadcastManager.sendLocalBroadcast(intent);
                    }

                    // Both toasts are posted through mHandler rather than shown inside the
                    // callback.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (result == 0) {
                                UiUtils.showToast(mContext, R.string.J, UiUtils.TOAST_SUCCESS);
                            } else {
                                ApiErrToast.showApiError(mContext, errorCode);
                            }
                        }
                    });
                }

            }
        };
    }

    /**
     * Needs a non-null item and data logic. With no network it shows a TOAST_FAIL toast and queues
     * nothing. Otherwise taps at t=0 and t=300 ms cancel the first run and leave one run at t=700
     * ms for the item of the last tap.
     */
    private void support(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            // 检查网络
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
            } else {
                mNeedSupportItem = item;
                mHandler.removeCallbacks(mSupportRunnable);
                mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
            }
        }
    }

    /** 点赞runnable，显示提示，未赞过时调用网络请求 */
    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedSupportItem != null) {
                UiUtils.showToast(mContext, R.string.dH, UiUtils.TOAST_SUCCESS);
                // The toast shows on every run; the request and the clearing of mNeedSupportItem
                // happen only when the item is not yet supported.
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }
    };

    /**
     * Stores the support flag, broadcasts it, then sends the request. The item itself is not
     * changed here: supportNumber and isSupported are changed only in mUpdateSupportReceiver,
     * which listens for the action_update_support action sent below.
     */
    final void requestAddSupport(BaseItem item) {
        if (item != null) {
            /** 本地记录对用户赞过 */
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            /** 发出更新点赞状态广播 */
            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            // 请求点赞网络
            WbMsgSupportReq supportReq = new WbMsgSupportReq();
            supportReq.isUgc = item.isUgc;
            supportReq.type = item.type;
            supportReq.typeId = item.typeId;
            SupportHelper helper = new SupportHelper(supportReq);
            helper.setListener(mOnSupportDataReceivedListener);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestSupport", helper);
        }
    }

    /**
     * One listener is shared by every support request. result and errorCode are not read; when
     * args[0] is a WbMsgAwardDO an award reminder is shown through mHandler, and an empty args or
     * any other payload is ignored.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int result, int errorCode, final Object... args) {
            if (mContext != null && args != null && args.length > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object obj = args[0];
                        if (obj instanceof WbMsgAwardDO) {
                            WbMsgAwardDO award = (WbMsgAwardDO) obj;
                            AwardRemindManager remind = new AwardRemindManager();
                            remind.showAwardRemind(mContext, award);
                        }
                    }
                });
            }
        }
    };

    /**
     * Single slot for the favorite tap waiting on mFavoriteRunnable; unlike the support slot it is
     * cleared after every run that finds an item.
     */
    BaseItem mNeedFavoriteItem;

    /**
     * Same network check and DELAY_REQUEST wait as support, so several quick taps collapse into
     * one run that reads the item's isCollected only when it fires.
     */
    private void favorite(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            // 检查网络
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
            } else {
                mNeedFavoriteItem = item;
                mHandler.removeCallbacks(mFavoriteRunnable);
                mHandler.postDelayed(mFavoriteRunnable, DELAY_REQUEST);
            }
        }
    }

    /** 收藏runnable，根据当前收藏状态请求取消收藏或收藏 */
    private Runnable mFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedFavoriteItem != null) {
                // isCollected is read at run time and the request methods flip it, so the next run
                // on the same item takes the other branch.
                if (mNeedFavoriteItem.isCollected) {
                    UiUtils.showToast(mContext, R.string.dv, UiUtils.TOAST_SUCCESS);
                    requestDeleteFavorite(mNeedFavoriteItem);
                } else {
                    UiUtils.showToast(mContext, R.string.z, UiUtils.TOAST_SUCCESS);
                    requestAddFavorite(mNeedFavoriteItem);
                }
                mNeedFavoriteItem = null;
            }
        }
    };

    /**
     * Local state changes before the network call: the flag is stored, isCollected set and the
     * adapter refreshed right away, then the add broadcast goes out and the request is sent with
     * no listener, so its result is not handled in this class.
     */
    final void requestAddFavorite(BaseItem item) {
        if (item != null) {
            // 本地记录已收藏
            mFavoritesFlagManager.addFavorite(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            // 更新列表显示
            item.isCollected = true;
            mListDataLogic.getAdapter().notifyDataSetChanged();
            /** 发出更新收藏状态广播 */
            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            // 请求收藏网络
            WbMsgAddFavoritesItemReq addFavoritesItemReq = new WbMsgAddFavoritesItemReq();
            addFavoritesItemReq.isUgc = item.isUgc;
            addFavoritesItemReq.type = item.type;
            addFavoritesItemReq.typeId = item.typeId;
            AddFavoritesItemHelper helper = new AddFavoritesItemHelper(addFavoritesItemReq);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestAddFavorites", helper);
        }
    }

    /**
     * Mirror of requestAddFavorite: removes the flag under the same key, clears isCollected,
     * refreshes, broadcasts remove and sends the delete request without a listener.
     */
    final void requestDeleteFavorite(BaseItem item) {

        if (item != null) {
            // 本地删除收藏记录
            mFavoritesFlagManager.removeFavorite(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            // 更新列表显示
            item.isCollected = false;
            mListDataLogic.getAdapter().notifyDataSetChanged();

            /** 发出更新收藏状态广播 */
            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "remove");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            // 请求取消收藏网络
            WbMsgDelFavoritesItemReq delFavoritesItemReq = new WbMsgDelFavoritesItemReq();
            delFavoritesItemReq.isUgc = item.isUgc;
            delFavoritesItemReq.type = item.type;
            delFavoritesItemReq.typeId = item.typeId;
            DelFavoritesItemHelper helper = new DelFavoritesItemHelper(delFavoritesItemReq);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestDeleteFavorites", helper);
        }
    }

    /** handler */
    SafeHandler mHandler = new SafeHandler();

    public String getPageName() {
        return mPageName;
    }

    /**
     * Set this before the first row action, since every tracking event in processMessageDelegate
     * reads the page name.
     */
    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }

    /** 评论数广播接收器，用来处理其他页面评论后更新当前页面显示 */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String id = intent.getStringExtra("key_item_id");

                // 如果是有效数据，先判断是否需要更新显示
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(id)) {
                    // Matching uses typeId alone: id is turned into a Long and compared with each
                    // item's typeId, while type only has to be non-blank. The first match has
                    // commentNumber incremented, is marked dirty and the adapter refreshed, then
                    // the loop stops; e.g. id "42" moves the first item with typeId 42 from 5 to 6
                    // comments.
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();

                            if (item != null && item.typeId == Long.valueOf(id)) {
                                // 更新评论数
                                item.commentNumber++;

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

    /** 点赞广播接收器，用来处理其他页面操作点赞后更新当前页面显示 */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String id = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");

                // 如果是有效数据，先判断是否需要更新显示
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(id)) {
                    // Matching needs both typeId and type, e.g. key_type "3" and key_item_id "42"
                    // match only an item with type 3 and typeId 42. Only an add action changes
                    // anything, and supportNumber rises only while isSupported is false, so a
                    // repeated add leaves the count as it is; for other actions the loop keeps
                    // going.
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();

                            if (item != null && item.typeId == Long.valueOf(id) && type.equals(String.valueOf(item.type))) {
                                if ("add".equals(action)) {
                                    // 更新点赞数
                                    if (!item.isSupported) {
                                        item.supportNumber++;
                                        // 更新点赞状态
                                        item.isSupported = true;
                                    }
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /** 收藏广播接收器，用来处理其他页面操作收藏后更新当前页面显示 */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String id = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");

                // 如果是有效数据，先判断是否需要更新显示
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(id)) {
                    // Matching uses typeId only. add sets isCollected and remove clears it, each
                    // refreshing the adapter and stopping at the first match; any other action
                    // changes nothing and the loop runs on.
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            if (item != null && item.typeId == Long.valueOf(id)) {
                                if ("add".equals(action)) {
                                    // 更新收藏
                                    item.isCollected = true;
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                    break;
                                } else if ("remove".equals(action)) {
                                    // 更新收藏
                                    item.isCollected = false;
                                    wbItem.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /** 关注广播接收器，用来处理其他页面操作关注后更新当前页面显示 */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String username = intent.getStringExtra("key_username");
                String action = intent.getStringExtra("key_action");

                // 如果是有效数据，先判断是否需要更新显示
                if (!StringUtil.isBlank(username) && !StringUtil.isBlank(action)) {
                    // Unlike the other receivers this loop does not stop at a match: every loaded
                    // item with the same userName is updated, and the adapter is refreshed once
                    // after the loop. add sets isAttention to 1 and cancel sets it to 0; any other
                    // action leaves isAttention as it is but still marks matching rows dirty.
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (WBItem wbItem : items) {
                            BaseItem item = (BaseItem) wbItem.getData();
                            if (item != null && username.equals(item.userName)) {
                                if ("add".equals(action)) {
                                    // 更新关注状态
                                    item.isAttention = 1;
                                } else if ("cancel".equals(action)) {
                                    // 更新关注状态
                                    item.isAttention = 0;
                                }
                                wbItem.setDirty(true);
                            }
                        }
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
