/*
 * Builds and drives a pull-to-refresh list of teaching content for one category id, loaded in
 * pages of 20 through WBListDataLogic with CategoryListTeachingBusiness as its data source. Row
 * widgets report taps back through processMessageDelegate, which logs a page event and then opens
 * comments, starts a debounced support request, opens the share panel or opens a label search.
 * Four local broadcast receivers, registered in the constructor and unregistered in onDestroy,
 * patch counters and flags on already loaded items so this list matches changes made on other
 * screens. onDestroy releases those receivers, the data logic and the handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.teaching;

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
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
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
 * Hosts the list view and is also its item click listener, set in initView.
 */
public class CategoryListTeachingController extends BaseController implements AdapterView.OnItemClickListener {
    /**
     * Debounce window in milliseconds for support taps: each tap within this time restarts the
     * wait, so only the last tapped item is sent.
     */
    private static final int DELAY_REQUEST = 400;

    /** 用于加载列表 */
    private CategoryListTeachingAdapter mAdapter;
    /**
     * Paging source for the list; it keeps the category id given to the constructor.
     */
    private CategoryListTeachingBusiness mBusiness;
    /**
     * Holds the loaded rows; the click handler and every receiver read items from it, and it is
     * null-checked before use.
     */
    WBListDataLogic mListDataLogic;
    private View mView;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;
    /**
     * Page name attached to every tracked event and to the share panel; stays null until
     * setPageName is called.
     */
    private String mPageName;
    /** 用于弹出分享框 */
    private Share mShare;
    /**
     * Runs the delayed refresh, the debounced support request and the award dialog; destroyed in
     * onDestroy.
     */
    SafeHandler mHandler = new SafeHandler();

    /**
     *
     * 构造.
     *
     * @param context
     * @param categoryId
     */
    public CategoryListTeachingController(Context context, long categoryId) {
        super(context);
        mBusiness = new CategoryListTeachingBusiness(categoryId);
        mAdapter = new CategoryListTeachingAdapter(context);
        // The adapter gets a back reference so row buttons can send messages handled in
        // processMessageDelegate.
        mAdapter.setController(this);

        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // Rows are requested 20 at a time.
        mListDataLogic.setPageSize(20);
        
        // Both managers come from the shared service registry by key; requestAddSupport uses them
        // together to build the per-user support flag.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getProxy("support_flag");

        // Receivers are registered before the view exists, so they check mListDataLogic rather
        // than view state; each one is unregistered in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));

        initView();
    }

    private void initView() {
        // The view tree is inflated without a parent; getContentView hands it to whoever hosts
        // this controller.
        mView = View.inflate(mContext, R.layout.T, null);
        mListView = (WBListView) mView.findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.cf);
        // The loading view gets two buttons: the first retries by reloading the list, the second
        // opens the system wireless settings.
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
        // Binds adapter, data logic and loading-state view so the data logic drives what the list
        // and loading view show.
        mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

            @Override
            public void onRefresh() {
                // The reload is posted 350 ms after the refresh callback instead of being run
                // inside it.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);

        // Shows any cached rows right after the view is bound; this is the last step of setup.
        mListDataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering all four receivers stops broadcasts from changing items after this
        // controller is gone.
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);
        // The data logic and handler are released after the receivers are removed.
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are one ahead of data indexes, so position 1 maps to the first loaded
        // row (index 0); positions past the loaded count are ignored.
        if (mListDataLogic != null && position - 1 < mListDataLogic.getCount()) {
            WBItem mWbItem = mListDataLogic.getItem(position - 1);
            if (mWbItem != null) {
                // Only content types 1 and 4 carry a navigable item; for any other type item stays
                // null and the click is ignored.
                ContentUIItem contentItem = (ContentUIItem) mWbItem.getData();
                BaseItem item = null;
                if (contentItem.type == 1) {
                    item = contentItem.informationItem;
                } else if (contentItem.type == 4) {
                    item = contentItem.videoItem;
                }
                if (item != null) {
                    // The same five tracking keys are sent for clicks, comments, supports and
                    // shares, so events from this page can be compared.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("index", String.valueOf(position - 1));
                    params.put("isUgc", String.valueOf(item.isUgc));
                    params.put("type", String.valueOf(item.type));
                    params.put("typeId", String.valueOf(item.typeId));
                    params.put("title", item.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);
                    // Routes on the inner item's type: 1 opens the detail page, 4 opens the video
                    // player with the video's second media id; other values do nothing after
                    // tracking.
                    switch (item.type) {
                    case 1:
                        DetailActivity.gotoDetail(mContext, item);
                        break;
                    case 4:
                        if (item != null && item instanceof VideoItem) {
                            VideoItem mVideoItem = (VideoItem) item;
                            VideoPlayerActivity.gotoPlayVideo(mContext, mVideoItem.videoMediaId2, mVideoItem.title, mVideoItem.type,
                                    mVideoItem.typeId);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int msgType, Object... param) {
        // Handled codes return true; any other code is passed to the base controller and its
        // result returned.
        boolean result = true;
        switch (msgType) {
        // Comment tap: param holds the item and its row index.
        case 1000: {
            BaseItem item = (BaseItem) param[0];
            int index = (Integer) param[1];
            Map<String, String> params = new HashMap<String, String>();
            params.put("index", String.valueOf(index));
            params.put("isUgc", String.valueOf(item.isUgc));
            params.put("type", String.valueOf(item.type));
            params.put("typeId", String.valueOf(item.typeId));
            params.put("title", item.title);
            StaUtils.trackPageEventWithParams(getPageName(), "comment", params);
            gotoComment(item);
            break;
        }
        // Support tap, same parameter layout as 1000; the request itself is delayed by support().
        case 1001: {
            BaseItem item = (BaseItem) param[0];
            int index = (Integer) param[1];
            Map<String, String> params = new HashMap<String, String>();
            params.put("index", String.valueOf(index));
            params.put("isUgc", String.valueOf(item.isUgc));
            params.put("type", String.valueOf(item.type));
            params.put("typeId", String.valueOf(item.typeId));
            params.put("title", item.title);
            StaUtils.trackPageEventWithParams(getPageName(), "support", params);
            support(item);
            break;
        }
        case 1002: {
            // Share tap carries the item, the row's loaded image and the index; any cast or
            // sharing failure is logged instead of thrown.
            try {
                BaseItem item = (BaseItem) param[0];
                Drawable drawable = (Drawable) param[1];
                int index = (Integer) param[2];
                // Without the image no thumbnail can be made, so the share and its tracking event
                // are skipped.
                if (drawable != null && item != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("index", String.valueOf(index));
                    params.put("isUgc", String.valueOf(item.isUgc));
                    params.put("type", String.valueOf(item.type));
                    params.put("typeId", String.valueOf(item.typeId));
                    params.put("title", item.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "share", params);
                    share(item, drawable);
                }
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
            break;
        // Label tap: param[0] is the label text; blank text opens nothing.
        case 1003:
            gotoSearchLabel((String) param[0]);
            break;
        default:
            result = super.processMessageDelegate(msgType, param);
            break;
        }
        return result;
    }

    private void gotoSearchLabel(String mention) {
        if (!StringUtil.isBlank(mention)) {
            SearchLabelActivity.gotoPage(mContext, mention);
        }
    }

    /**
     * 去评论
     *
     * @param item
     */
    private void gotoComment(BaseItem item) {
        if (item != null) {
            // The comment page receives the item's identity as strings plus its title.
            CommentActivity.gotoPage(mContext, item.isUgc, String.valueOf(item.type), String.valueOf(item.typeId), item.title);
        }
    }

    /**
     * 分享
     */
    private void share(BaseItem item, Drawable drawable) {
        // The share panel is created once and reused; the page name is set again on each share.
        if (mShare == null) {
            mShare = new Share(mContext);
        }
        mShare.setPageName(getPageName());
        ShareInfo info = new ShareInfo();
        info.title = item.title;
        info.description = item.introduction;
        info.url = item.htmlUrl;
        // Video items share their video cover, others their cover picture, both requested at the
        // same CDN size.
        if (item instanceof VideoItem) {
            info.imageUrl = UrlUtils.getCdnUrl(((VideoItem) item).videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        } else {
            info.imageUrl = UrlUtils.getCdnUrl(item.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        }
        info.thumb = Utils.drawableToBitmap(drawable);
        // The share id joins the three identity fields with underscores, e.g. type 4 and typeId
        // 123 give "<isUgc>_4_123".
        String id = item.isUgc + "_" + item.type + "_" + item.typeId;
        mShare.sendShare(info, id);
    }

    /**
     * 点赞
     */
    BaseItem mNeedSupportItem;
    /**
     * Runs once the support debounce expires and acts on whatever item was stored last in
     * mNeedSupportItem.
     */
    private Runnable mSupportRunnable = new Runnable() {

        @Override
        public void run() {
            if (mNeedSupportItem != null) {
                // The success toast is shown for the stored item even when it was already
                // supported and no request is made.
                UiUtils.showToast(mContext, R.string.dH, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    // 增加点赞
                    requestAddSupport(mNeedSupportItem);
                    // The pending item is cleared only after a request is sent; an already
                    // supported item stays stored.
                    mNeedSupportItem = null;
                }
            }
        }
    };
    /**
     * Needs a network connection: offline it shows a failure toast and stores nothing. Online, the
     * item replaces any pending one and the timer restarts, so three taps 100 ms apart send one
     * request 400 ms after the last tap.
     */
    private void support(BaseItem mWbItem) {
        if (mWbItem != null && mListDataLogic != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
            } else {
                mNeedSupportItem = mWbItem;
                mHandler.removeCallbacks(mSupportRunnable);
                mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
            }
        }
    }
    
    /**
     * 增加点赞
     *
     * @param mWbItem
     */
    final void requestAddSupport(BaseItem mWbItem) {
        if (mWbItem != null) {
            // Records the support locally under a key of nickname followed by isUgc, type and
            // typeId with no separator.
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + mWbItem.isUgc + mWbItem.type + mWbItem.typeId);
            // The broadcast updates this list through mUpdateSupportReceiver, and any other
            // registered receiver, before the server answers.
            Intent data = new Intent("action_update_support");
            data.putExtra("key_action", "add");
            data.putExtra("key_type", String.valueOf(mWbItem.type));
            data.putExtra("key_item_id", String.valueOf(mWbItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(data);
            WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = mWbItem.isUgc;
            req.type = mWbItem.type;
            req.typeId = mWbItem.typeId;
            SupportHelper helper = new SupportHelper(req);
            helper.setListener(mOnSupportDataReceivedListener);
            // The server call is asynchronous; its reply comes back in
            // mOnSupportDataReceivedListener.
            new ApiHandler().sendAsync("requestSupport", helper);
        }
    }

    /**
     * Handles the support reply: when the first data object is an award, an award dialog is shown
     * through mHandler.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int code, int desc, final Object... data) {
            // Stops when the context is gone so no dialog is built for it.
            if (mContext == null) {
                return;
            }
            if (data != null && data.length > 0) {
                // code and desc are not read; only data[0] decides whether anything is shown.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 奖励处理
                        if (data[0] instanceof WbMsgAwardDO) {
                            WbMsgAwardDO awardDo = (WbMsgAwardDO) data[0];
                            /* 弹框 */
                            new AwardRemindManager().showAwardRemind(mContext, awardDo);
                        }
                    }
                });
            }
        }
    };

    /** 广播:用于更新评论数 */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (mListDataLogic != null) {
                // type must be non-blank but only typeId is compared below, so the first row with
                // that typeId gets the increment.
                String type = data.getStringExtra("key_type");
                String typeId = data.getStringExtra("key_item_id");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    BaseItem item;
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (WBItem wbItem : list) {
                            item = null;
                            ContentUIItem contentItem = (ContentUIItem) wbItem.getData();
                            if (contentItem.type == 1) {
                                item = contentItem.informationItem;
                            } else if (contentItem.type == 4) {
                                item = contentItem.videoItem;
                            }
                            // The typeId extra is parsed with Long.valueOf for each row compared.
                            if (item != null && item.typeId == Long.valueOf(typeId)) {
                                // Adds exactly one comment per broadcast and stops at the first
                                // match.
                                item.commentNumber += 1;
                                mListDataLogic.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /** 广播:用于更新点赞状态 */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            // Also requires an adapter, since it is used to refresh after a change.
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = data.getStringExtra("key_type");
                String typeId = data.getStringExtra("key_item_id");
                String action = data.getStringExtra("key_action");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    if (list != null && !list.isEmpty()) {
                        BaseItem item;
                        for (WBItem wbItem : list) {
                            item = null;
                            ContentUIItem contentItem = (ContentUIItem) wbItem.getData();
                            if (contentItem.type == 1) {
                                item = contentItem.informationItem;
                            } else if (contentItem.type == 4) {
                                item = contentItem.videoItem;
                            }
                            // Matches on both typeId and type, so items of different types sharing
                            // an id are kept apart.
                            if (item != null && item.typeId == Long.valueOf(typeId) && type.equals(String.valueOf(item.type))) {
                                if ("add".equals(action)) {
                                    // The isSupported check makes repeated "add" broadcasts for
                                    // one item count only once; e.g. supportNumber 5 becomes 6 on
                                    // the first and stays 6 after.
                                    if (!item.isSupported) {
                                        item.supportNumber += 1;
                                        item.isSupported = true;
                                    }
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                }
                                // Any other action still stops the search at the first matching
                                // row without changing it.
                                break;
                            }
                        }
                    }
                }
            }
        }
    };
    
    /** 广播:用于更新是否收藏 */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (mListDataLogic != null) {
                String type = data.getStringExtra("key_type");
                String typeId = data.getStringExtra("key_item_id");
                String action = data.getStringExtra("key_action");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    BaseItem wbMsgItem;
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (WBItem wbItem : list) {
                            wbMsgItem = null;
                            ContentUIItem contentItem = (ContentUIItem) wbItem.getData();
                            if (contentItem.type == 1) {
                                wbMsgItem = contentItem.informationItem;
                            } else if (contentItem.type == 4) {
                                wbMsgItem = contentItem.videoItem;
                            }
                            // Favorites match on typeId alone; "add" sets the flag, "remove"
                            // clears it, other actions leave it as it is.
                            if (wbMsgItem != null && wbMsgItem.typeId == Long.valueOf(typeId)) {
                                if ("add".equals(action)) {
                                    wbMsgItem.isCollected = true;
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                    // Returning here ends the receiver just as the break below
                                    // would.
                                    return;
                                } else if ("remove".equals(action)) {
                                    wbMsgItem.isCollected = false;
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

    /** 广播:用于更新关注状态 */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (mListDataLogic != null) {
                // Follow changes are keyed by user name rather than by item id.
                String username = data.getStringExtra("key_username");
                String action = data.getStringExtra("key_action");
                if (!StringUtil.isBlank(username) && !StringUtil.isBlank(action)) {
                    BaseItem wbMsgItem;
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (WBItem wbItem : list) {
                            wbMsgItem = null;
                            ContentUIItem contentItem = (ContentUIItem) wbItem.getData();
                            if (contentItem.type == 1) {
                                wbMsgItem = contentItem.informationItem;
                            } else if (contentItem.type == 4) {
                                wbMsgItem = contentItem.videoItem;
                            }
                            // No break: every loaded item by that user is updated, since one user
                            // may own several rows.
                            if (wbMsgItem != null && username.equals(wbMsgItem.userName)) {
                                if ("add".equals(action)) {
                                    wbMsgItem.isAttention = 1;
                                } else if ("cancel".equals(action)) {
                                    wbMsgItem.isAttention = 0;
                                }
                            }
                        }
                        // The adapter is notified once after the scan, even when no row matched.
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * May return null until setPageName is called; used in every tracked event and share here.
     */
    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        this.mPageName = pageName;
    }
}
