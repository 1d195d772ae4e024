/*
 * Shows a paged list of content items for one category and id pair, loaded through WBListDataLogic
 * with a GetCategoryListByCategoryBusiness query, and reacts to row taps and row actions. Row
 * actions arrive as message ids 1000 to 1006 in processMessageDelegate. Most of them record an
 * analytics event, then open another screen or send an asynchronous API request. Support and
 * favorite requests are debounced through mHandler, and each keeps one pending-item field. Five
 * local broadcast receivers live from onCreate to onDestroy and patch the in-memory items, so
 * changes made on other screens show in this list; onCreate must run before onCreateView, which
 * binds the adapter and data logic created there.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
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
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.topic.TopicDetailActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.api.GetCategoryListByCategoryBusiness;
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
 * 分类二级页
 */
public class CategoryListV2Fragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; both must stay in step.
     */
    private static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    private static final String KEY_ID = "KEY_ID";

    /**
     * Filled from the arguments in onCreate and passed to GetCategoryListByCategoryBusiness to
     * choose which list is fetched.
     */
    private long mCategoryId;
    private long mId;

    /**
     * Debounce delay in milliseconds for support and favorite taps. Each tap removes the pending
     * runnable before reposting it, so taps less than 400 ms apart produce one request, for the
     * last tapped item.
     */
    private static final int DELAY_REQUEST = 400;

    /**
     * Holds the loaded items, paging state and adapter; the receivers below read and change its
     * items directly, then refresh its adapter.
     */
    WBListDataLogic mListDataLogic;
    private CategoryListV2Adapter mAdapter;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    /**
     * Created in onCreate and destroyed in onDestroy. It runs the debounced support and favorite
     * runnables, the delayed pull-down reload and UI work posted from API callbacks.
     */
    SafeHandler mHandler;

    private UserInfoManager mUserInfoManager; //用户信息管理类
    /**
     * Both flag managers are keyed by nickname, isUgc, type and typeId joined with no separator,
     * the same key built in requestAddSupport, requestAddFavorite and requestDeleteFavorite.
     */
    private SupportFlagManager mSupportFlagManager; //用户点赞标志管理类
    private FavoritesFlagManager mFavoritesFlagManager; //用户收藏标志管理类

    /**
     * Fragments of this class must be built here. onCreate reads both ids from getArguments() with
     * no null check.
     */
    public static CategoryListV2Fragment newInstance(long categoryId, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_ID, categoryId);
        bundle.putLong(KEY_ID, id);
        CategoryListV2Fragment f = new CategoryListV2Fragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads back as 0 through Bundle.getLong.
        Bundle bundle = getArguments();
        this.mCategoryId = bundle.getLong(KEY_CATEGORY_ID);
        this.mId = bundle.getLong(KEY_ID);

        mHandler = new SafeHandler();
        // Services are looked up by string name and cast. A service registered under a name with a
        // different type causes a ClassCastException here.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");
        mFavoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory.getBaseProxy().getService("favorite_flag");

        mAdapter = new CategoryListV2Adapter(getActivity());
        // Gives the adapter a reference to this fragment.
        mAdapter.setController(this);

        mListDataLogic = new WBListDataLogic();
        // Each page request asks for 20 items.
        mListDataLogic.setPageSize(20);
        mListDataLogic.setListLogic(new GetCategoryListByCategoryBusiness(this.mCategoryId, this.mId));

        //登录成功广播
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));
        //更新评论数广播
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        // 更新点赞广播
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        // 更新收藏广播
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        // 更新关注广播
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));

    }

    /**
     * The receivers registered in onCreate are removed here, not in a view callback. They keep
     * updating items while only the view is gone, and they stop before the data logic and handler
     * are destroyed below.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root view are not resolved against
        // container.
        View v = inflater.inflate(R.layout.T, null, false);
        
        mListView = (WBListView) v.findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) v.findViewById(R.id.cf);

        // The loading view gets two click handlers. The first retries with reload, which guards
        // against data logic that is already gone. The second opens the system wireless settings
        // when the network is off.
        WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListDataLogic != null) {
                            mListDataLogic.reload();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetWorkUtils.openWirelessSettings();
                    }
                });

        // Binding connects the adapter, data logic and loading-state listener. It must come before
        // loadCache below so that cached items reach the adapter.
        mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(v.findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // A pull-down waits 350 ms on mHandler before reloading. The reload runs only if
                // the handler still exists and has not been destroyed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);
        // Fills the list from cache at view creation. The login receiver calls loadCache again
        // when the list is still empty.
        mListDataLogic.loadCache();

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic != null) {
            // Turns the list position into a data index by subtracting one, so a tap at position 3
            // reads item 2 and position 0 gives -1. The null check below covers any index that
            // returns no item.
            int index = (int)position - 1;
            WBItem wbItem  = mListDataLogic.getItem(index);
            if (wbItem != null) {
                // The wrapper type picks the nested item: 0 for goods, 1 for information, 4 for
                // video. Any other wrapper type leaves baseItem null, and the tap does nothing,
                // not even tracking.
                ContentUIItem item = (ContentUIItem) wbItem.getData();
                BaseItem baseItem = null;
                if (item.type == 0) {
                    baseItem = item.goodsItem;
                } else if (item.type == 1) {
                    baseItem = item.informationItem;
                } else if (item.type == 4) {
                    baseItem = item.videoItem;
                }

                if (baseItem != null) {
                    // The same five tracking fields (index, isUgc, type, typeId, title) are built
                    // for each row action in processMessageDelegate, so the events can be compared
                    // across actions.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("index", String.valueOf(index));
                    map.put("isUgc", String.valueOf(baseItem.isUgc));
                    map.put("type", String.valueOf(baseItem.type));
                    map.put("typeId", String.valueOf(baseItem.typeId));
                    map.put("title", baseItem.title);
                    StaUtils.trackEventWithParams(getPageName(), "itemClick", map);
                    // The switch uses the nested item's own type, not the wrapper's. Types 0 and 1
                    // open the detail page, 2 opens the topic page only for a TopicItem, and 4
                    // plays videoMediaId2 only for a VideoItem. Other values record the click and
                    // navigate nowhere.
                    switch (baseItem.type) {
                        case 0:
                        case 1: {
                            DetailActivity.gotoDetail(getActivity(), baseItem);
                            break;
                        }
                        case 2: {
                            if (baseItem instanceof TopicItem) {
                                TopicDetailActivity.gotoDetail(getActivity(), (TopicItem)baseItem);
                            }
                            break;
                        }
                        case 4: {
                            if (baseItem != null && baseItem instanceof VideoItem) {
                                VideoItem videoItem = (VideoItem)baseItem;
                                VideoPlayerActivity.gotoPlayVideo(getActivity(), videoItem.videoMediaId2, videoItem.title, videoItem.type, videoItem.typeId);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int msgId, Object... args) {
        // Argument layout by id: [item, index] for 1000, 1001, 1002, 1004 and 1005; [item,
        // drawable, index] for 1003; [label] for 1006. Handled ids return true, and any other id
        // goes to the base fragment's handler.
        boolean handled = false;
        switch (msgId) {
            case 1000: {
                BaseItem baseItem = (BaseItem)args[0];
                int index = (Integer) args[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(baseItem.isUgc));
                map.put("type", String.valueOf(baseItem.type));
                map.put("typeId", String.valueOf(baseItem.typeId));
                map.put("title", baseItem.title);
                StaUtils.trackEventWithParams(getPageName(), "comment", map);
                gotoComment(baseItem);
                handled = true;
                break;
            }

            case 1001: {
                BaseItem baseItem = (BaseItem)args[0];
                int index = (Integer) args[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(baseItem.isUgc));
                map.put("type", String.valueOf(baseItem.type));
                map.put("typeId", String.valueOf(baseItem.typeId));
                map.put("title", baseItem.title);
                StaUtils.trackEventWithParams(getPageName(), "support", map);
                support(baseItem);
                handled = true;
                break;
            }
            case 1002: {
                BaseItem baseItem = (BaseItem)args[0];
                int index = (Integer) args[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(baseItem.isUgc));
                map.put("type", String.valueOf(baseItem.type));
                map.put("typeId", String.valueOf(baseItem.typeId));
                map.put("title", baseItem.title);
                // The event name is chosen from isCollected before favorite toggles it. An item
                // with isCollected true logs removeFavorite, and the debounced runnable then
                // deletes it.
                if (baseItem.isCollected) {
                    StaUtils.trackEventWithParams(getPageName(), "removeFavorite", map);
                } else {
                    StaUtils.trackEventWithParams(getPageName(), "favorite", map);
                }
                favorite(baseItem);
                handled = true;
                break;
            }
            case 1003: {
                // The share case sits in a try block, so a bad cast or a short args array is
                // logged and still reported as handled. A null drawable or item returns true with
                // no tracking and no share.
                try {
                    BaseItem baseItem = (BaseItem)args[0];
                    Drawable bitmap = (Drawable) args[1];
                    int index = (Integer) args[2];
                    if (bitmap == null || baseItem == null) {
                        return true;
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("index", String.valueOf(index));
                    map.put("isUgc", String.valueOf(baseItem.isUgc));
                    map.put("type", String.valueOf(baseItem.type));
                    map.put("typeId", String.valueOf(baseItem.typeId));
                    map.put("title", baseItem.title);
                    StaUtils.trackEventWithParams(getPageName(), "share", map);
                    share(baseItem, bitmap);
                } catch (Throwable t) {
                    WBLog.logException(t);
                }
                handled = true;
                break;
            }
            case 1004:{
                BaseItem baseItem = (BaseItem)args[0];
                int index = (Integer) args[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(baseItem.isUgc));
                map.put("type", String.valueOf(baseItem.type));
                map.put("typeId", String.valueOf(baseItem.typeId));
                map.put("title", baseItem.title);
                StaUtils.trackEventWithParams(getPageName(), "page", map);
                gotoUserInfo(baseItem);
                handled = true;
                break;
            }
            case 1005: {
                BaseItem baseItem = (BaseItem) args[0];
                int index = (Integer) args[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(baseItem.isUgc));
                map.put("type", String.valueOf(baseItem.type));
                map.put("typeId", String.valueOf(baseItem.typeId));
                map.put("title", baseItem.title);
                StaUtils.trackEventWithParams(getPageName(), "attention", map);
                attention(baseItem);
                handled = true;
                break;
            }
            // Label taps record no event. Blank labels are dropped in gotoSearchLabel.
            case 1006: {
                String label = (String) args[0];
                gotoSearchLabel(label);
                handled = true;
                break;
            }
            default: {
                handled = super.processMessageDelegate(msgId, args);
            }
        }

        return handled;
    }

    // ////////////////////////////////////////////////////
    // 进入其它页面
    // ////////////////////////////////////////////////////
    /**
     * 进入评论页
     *
     * @param item
     */
    private void gotoComment(BaseItem item) {
        if (item != null) {
            // Type and typeId are passed as strings, in the same form the comment-count receiver
            // later parses with Integer.valueOf and Long.valueOf.
            CommentActivity.gotoPage(getActivity(), item.isUgc, String.valueOf(item.type), String.valueOf(item.typeId), item.title);
        }
    }

    /**
     * 进入个人主页
     * @param item
     */
    private void gotoUserInfo(BaseItem item) {
        if (item != null) {
            // The user page is opened from the item's userName and author fields. A null item
            // opens nothing.
            UserpageActivity.gotoPage(getActivity(), item.userName, item.author);
        }
    }

    /**
     * 搜索标签
     * @param label
     */
    private void gotoSearchLabel(String label) {
        if (!StringUtil.isBlank(label)) {
            SearchLabelActivity.gotoPage(getActivity(), label);
        }
    }

    /**
     * 打开分享
     *
     * @param item
     */
    private Share mShare;
    /**
     * One Share instance is created lazily and reused for later shares. Its page name is set again
     * on each call.
     */
    private void share(BaseItem item, Drawable bitmap) {
        if (mShare == null) {
            mShare = new Share(getActivity());
        }
        mShare.setPageName(getPageName());

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title =  item.title;
        shareInfo.description = item.introduction;
        shareInfo.url = item.htmlUrl;
        // Video items share their video cover and all other items share coverPicUrl. Both go
        // through getCdnUrl with the same SIZE_20000x400 size.
        if (item instanceof VideoItem) {
            shareInfo.imageUrl = UrlUtils.getCdnUrl(((VideoItem) item).videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        } else {
            shareInfo.imageUrl = UrlUtils.getCdnUrl(item.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        }
        // The row's drawable, already checked non-null in message 1003, becomes the share
        // thumbnail.
        shareInfo.thumb = Utils.convertDrawable(bitmap);

        // The share id joins isUgc, type and typeId with underscores. For example, type 4 and
        // typeId 123 give "<isUgc>_4_123".
        String id = item.isUgc + "_" + item.type + "_" + item.typeId;
        mShare.sendShare(shareInfo, id);
    }

    // ////////////////////////////////////////////////////
    // 点赞
    // ////////////////////////////////////////////////////
    BaseItem mNeedSupportItem;

    /**
     * 请求点赞
     *
     * @param baseItem
     */
    final void support(BaseItem baseItem) {
        // Offline taps show a failure toast and keep nothing pending. Otherwise the item becomes
        // the pending support item, and only the last item tapped inside the 400 ms window is
        // sent.
        if (baseItem == null || mListDataLogic == null) {
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(getActivity(), R.string.dG, UiUtils.TOAST_FAIL);
            return;
        }

        mNeedSupportItem = baseItem;
        mHandler.removeCallbacks(mSupportRunnable);
        mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
    }

    /**
     * Runs after the debounce delay. The success toast is shown before the isSupported check, and
     * the request is sent only for an item not yet supported.
     */
    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedSupportItem != null) {
                UiUtils.showToast(getActivity(), R.string.dH, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }
    };

    /**
     * 发请求点赞
     * @param baseItem
     */
    final void requestAddSupport(BaseItem baseItem) {
        if (baseItem != null) {
            // Marks the item as supported locally before the server answers.
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + baseItem.isUgc + baseItem.type + baseItem.typeId);

            // This fragment's own mUpdateSupportReceiver listens for this action. It raises
            // supportNumber and sets isSupported on the matching row, so the count changes without
            // waiting for the reply.
            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(baseItem.type));
            intent.putExtra("key_item_id", String.valueOf(baseItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = baseItem.isUgc;
            req.type = baseItem.type;
            req.typeId = baseItem.typeId;
            SupportHelper addSupportHelper = new SupportHelper(req);
            addSupportHelper.setListener(mOnSupportDataReceivedListener);

            ApiHandler handler = new ApiHandler();
            // Sent asynchronously; the reply goes to mOnSupportDataReceivedListener.
            handler.sendAsync("requestSupport", addSupportHelper);
        }
    }

    /**
     * Drops the reply when the activity is gone or finishing. Only the first data element is
     * examined, and only a WbMsgAwardDO causes a visible result (an award reminder). Error codes
     * produce no toast here.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int errType, final int errCode, final Object... datas) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (datas != null && datas.length > 0) {
                // The award reminder is posted through mHandler, not shown directly inside the API
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object data = datas[0];
                        if (data instanceof WbMsgAwardDO) {
                            WbMsgAwardDO awardDO = (WbMsgAwardDO)data;
                            AwardRemindManager manager = new AwardRemindManager();
                            manager.showAwardRemind(getActivity(), awardDO);
                        }
                    }
                });
            }
        }
    };

    // ////////////////////////////////////////////////////
    // 收藏
    // ////////////////////////////////////////////////////
    BaseItem mNeedFavoriteItem;

    /**
     * 请求收藏或取消收藏
     *
     * @param baseItem
     */
    final void favorite(BaseItem baseItem) {
        // Works like support: offline shows a toast and returns, and online taps are debounced to
        // the last item tapped within 400 ms.
        if (baseItem == null || mListDataLogic == null) {
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(getActivity(), R.string.dG, UiUtils.TOAST_FAIL);
            return;
        }

        mNeedFavoriteItem = baseItem;
        mHandler.removeCallbacks(mFavoriteRunnable);
        mHandler.postDelayed(mFavoriteRunnable, DELAY_REQUEST);
    }

    /**
     * The direction is decided when the runnable fires, from isCollected at that moment. The
     * pending field is always cleared afterwards.
     */
    private Runnable mFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedFavoriteItem != null) {
                if (mNeedFavoriteItem.isCollected) {
                    UiUtils.showToast(getActivity(), R.string.dv, UiUtils.TOAST_SUCCESS);
                    requestDeleteFavorite(mNeedFavoriteItem);
                } else {
                    UiUtils.showToast(getActivity(), R.string.z, UiUtils.TOAST_SUCCESS);
                    requestAddFavorite(mNeedFavoriteItem);
                }

                mNeedFavoriteItem = null;
            }
        }
    };

    /**
     * 发请求添加到收藏集
     * @param baseItem
     */
    final void requestAddFavorite(BaseItem baseItem) {
        if (baseItem != null) {
            // Updates the local flag, the item and the list before the request is sent, so the row
            // shows as collected at once.
            mFavoritesFlagManager.addFavorite(mUserInfoManager.getNickName() + baseItem.isUgc + baseItem.type + baseItem.typeId);

            // Because isCollected is already true, a later favorite tap on the same row goes to
            // the delete branch.
            baseItem.isCollected = true;
            mListDataLogic.getAdapter().notifyDataSetChanged();

            WbMsgAddFavoritesItemReq req = new WbMsgAddFavoritesItemReq();
            req.isUgc = baseItem.isUgc;
            req.type = baseItem.type;
            req.typeId = baseItem.typeId;
            AddFavoritesItemHelper helper = new AddFavoritesItemHelper(req);

            ApiHandler handler = new ApiHandler();
            handler.sendAsync("requestAddFavorites", helper);
        }
    }

    /**
     * 发请求从收藏集中删除
     * @param baseItem
     */
    final void requestDeleteFavorite(BaseItem baseItem) {
        if (baseItem != null) {
            mFavoritesFlagManager.removeFavorite(mUserInfoManager.getNickName() + baseItem.isUgc + baseItem.type + baseItem.typeId);

            // Clearing the flag here sends the next favorite tap on this row to
            // requestAddFavorite.
            baseItem.isCollected = false;
            mListDataLogic.getAdapter().notifyDataSetChanged();

            WbMsgDelFavoritesItemReq req = new WbMsgDelFavoritesItemReq();
            req.isUgc = baseItem.isUgc;
            req.type = baseItem.type;
            req.typeId = baseItem.typeId;
            DelFavoritesItemHelper helper = new DelFavoritesItemHelper(req);

            ApiHandler handler = new ApiHandler();
            handler.sendAsync("requestDeleteFavorites", helper);
        }
    }

    /// ////////////////////////////////////////////////////
    // 关注
    /// ////////////////////////////////////////////////////

    private void attention(BaseItem baseItem) {
        // Follow requests skip the network check and the debounce. Each call sends one request
        // with the author's userName and gets its own listener.
        if (baseItem != null) {
            WbMsgAttentionReq req = new WbMsgAttentionReq();
            req.userName = baseItem.userName;
            AttentionHelper helper = new AttentionHelper(req);

            helper.setListener(newAttentionListener(baseItem));

            ApiHandler handler = new ApiHandler();
            handler.sendAsync("requestAttention", helper);
        }
    }

    private OnDataReceivedListener newAttentionListener(final BaseItem item) {
        return new OnDataReceivedListener() {
            @Override
            public void onDataReceived(final int errType, final int errCode, Object... datas) {

                // The reply is applied to the item its request was sent for. On success (errType 0)
                // an "add" broadcast for its author lets mAttentionReceiver mark every item by that
                // author. The toast goes through mHandler.
                if (item != null) {
                    if (errType == 0) {
                        Intent intent = new Intent("action_attention");
                        intent.putExtra("key_username", item.userName);
                        intent.putExtra("key_action", "add");
                        WBBroadcastManager.sendLocalBroadcast(intent);
                    }

                    // Toast
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errType == 0) {
                                UiUtils.showToast(getActivity(), R.string.J, UiUtils.TOAST_SUCCESS);
                            } else {
                                // On failure, ApiErrToast chooses the message from the error code.
                                ApiErrToast.showApiError(getActivity(), errCode);
                            }
                        }
                    });
                }
            }
        };
    }

    /// ////////////////////////////////////////////////////
    // 广播接收者
    /// ////////////////////////////////////////////////////
    /**
     * 登录后接收到广播，收藏、点赞
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        // Reads the "action" extra. After a successful login, an empty list reloads from cache.
        // Otherwise any pending support or favorite item goes back through support or favorite,
        // which checks the network again and restarts the debounce. Any other action value, or a
        // missing one, clears both pending items.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }

            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                if (mListDataLogic.getCount() == 0) {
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
                mNeedSupportItem = null;
                mNeedFavoriteItem = null;
            }
        }
    };


    /**
     * 关注广播接收
     */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every item by the given author is updated, with no early break. One author can own
            // several rows, and all of them must show the same follow state.
            if (mListDataLogic == null) {
                return;
            }

            String username = intent.getStringExtra("key_username");
            String action = intent.getStringExtra("key_action");

            if (StringUtil.isBlank(username) || StringUtil.isBlank(action)) {
                return;
            }

            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            BaseItem baseItem = null;
            for (WBItem wbItem : items) {
                // The data of each WBItem is cast to ContentUIItem, so items of any other class
                // fail here.
                ContentUIItem contentUIItem = (ContentUIItem) wbItem.getData();
                // Type 0 reads goodsItem, type 4 reads videoItem, and every other type reads informationItem.
                if (contentUIItem.type == 0) {
                    baseItem = contentUIItem.goodsItem;
                } else if (contentUIItem.type == 4) {
                    baseItem = contentUIItem.videoItem;
                } else {
                    baseItem = contentUIItem.informationItem;
                }

                if (baseItem == null) {
                    continue;
                }

                // username is already known to be non-blank, so calling equals on it also handles
                // items whose userName is null.
                if (!username.equals(baseItem.userName)) {
                    continue;
                }

                // Only "add" and "cancel" change the flag. Other actions change nothing, but the
                // adapter is still refreshed below.
                if ("add".equals(action)) {
                    baseItem.isAttention = 1;
                } else if ("cancel".equals(action)) {
                    baseItem.isAttention = 0;
                }
            }

            // Refreshes once after the loop, even when no row matched.
            mListDataLogic.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * 更新评论数广播接收
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Raises the comment count of the first row whose type and typeId match the broadcast.
            // Both extras are numeric strings; non-numeric text makes Integer.valueOf or
            // Long.valueOf throw NumberFormatException.
            if (mListDataLogic == null) {
                return;
            }

            String itemType = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");

            if (StringUtil.isBlank(itemType) || StringUtil.isBlank(itemId)) {
                return;
            }

            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            BaseItem baseItem = null;
            for (WBItem wbItem : items) {
                ContentUIItem contentUIItem = (ContentUIItem) wbItem.getData();
                // Wrapper types other than 0, 1 and 4 leave baseItem as it was from the previous
                // row.
                if (contentUIItem.type == 0) {
                    baseItem = contentUIItem.goodsItem;
                } else if (contentUIItem.type == 1) {
                    baseItem = contentUIItem.informationItem;
                } else if (contentUIItem.type == 4) {
                    baseItem = contentUIItem.videoItem;
                }

                if (baseItem == null) {
                    continue;
                }

                // For example, extras "1" and "12" match the item with type 1 and typeId 12. The
                // Long and Integer values are unboxed, so the comparison is numeric.
                if (baseItem.typeId == Long.valueOf(itemId)
                        && baseItem.type == Integer.valueOf(itemType)) {
                    // 刷新item
                    baseItem.commentNumber += 1;
                    // Only one row changes per broadcast, so one comment adds exactly 1 to one
                    // row.
                    mListDataLogic.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * 点赞广播接收
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also requires an adapter, because a matching row always triggers a refresh.
            if (mListDataLogic == null || mListDataLogic.getAdapter() == null) {
                return;
            }

            String itemType = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            // Only the "add" action is acted on. Other actions still stop at the first matching
            // row without changing it.
            String action = intent.getStringExtra("key_action");

            if (StringUtil.isBlank(itemType) || StringUtil.isBlank(itemId)) {
                return;
            }

            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            BaseItem baseItem = null;
            for (WBItem wbItem : items) {
                ContentUIItem contentUIItem = (ContentUIItem) wbItem.getData();
                if (contentUIItem.type == 0) {
                    baseItem = contentUIItem.goodsItem;
                } else if (contentUIItem.type == 1) {
                    baseItem = contentUIItem.informationItem;
                } else if (contentUIItem.type == 4) {
                    baseItem = contentUIItem.videoItem;
                }

                if (baseItem == null) {
                    continue;
                }

                if (baseItem.typeId == Long.valueOf(itemId)
                        && baseItem.type == Integer.valueOf(itemType)) {
                    // The isSupported check keeps repeated broadcasts from counting twice. With
                    // supportNumber 5 and isSupported false, the count becomes 6, and a second
                    // "add" leaves it at 6.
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
    };

    /**
     * 收藏广播接收
     */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets or clears isCollected on the first row matching type and typeId, for "add" and
            // "remove" broadcasts sent elsewhere in the app.
            if (mListDataLogic == null) {
                return;
            }

            String itemType = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");

            if (StringUtil.isBlank(itemType) || StringUtil.isBlank(itemId)) {
                return;
            }

            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            BaseItem baseItem = null;
            for (WBItem wbItem : items) {
                ContentUIItem contentUIItem = (ContentUIItem) wbItem.getData();
                if (contentUIItem.type == 0) {
                    baseItem = contentUIItem.goodsItem;
                } else if (contentUIItem.type == 1) {
                    baseItem = contentUIItem.informationItem;
                } else if (contentUIItem.type == 4) {
                    baseItem = contentUIItem.videoItem;
                }

                if (baseItem == null) {
                    continue;
                }

                if (baseItem.typeId == Long.valueOf(itemId)
                        && baseItem.type == Integer.valueOf(itemType)) {
                    // Only "add" and "remove" change the row and refresh. Other actions end the
                    // loop with nothing changed.
                    if ("add".equals(action)) {
                        baseItem.isCollected = true;
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    } else if ("remove".equals(action)) {
                        baseItem.isCollected = false;
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    }

                    break;
                }
            }
        }
    };



}
