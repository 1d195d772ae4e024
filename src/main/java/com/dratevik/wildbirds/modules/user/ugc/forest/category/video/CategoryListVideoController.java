/*
 * Drives a video list page for one category id. A paging data logic pulls pages from a business
 * object, shows cached data first, and reloads on pull-down or on the retry button. List rows send
 * messages back through processMessageDelegate for comment, support, share and label search; each
 * of the first three logs a stats event before acting. Four local broadcast receivers are
 * registered in the constructor and unregistered in onDestroy; they patch the in-memory items and
 * mark them dirty so the adapter redraws. Support taps are debounced on mHandler, so within 400 ms
 * only the last tapped item reaches the server.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.video;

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
import java.util.Iterator;
import java.util.Map;

/**
 * 视频列表页面
 */
public class CategoryListVideoController extends BaseController implements AdapterView.OnItemClickListener {

    /**
     * Root view inflated in initView and handed out by getContentView.
     */
    private View mView;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    private CategoryListVideoAdapter mAdapter;
    private CategoryListVideoBusiness mBusiness;
    /**
     * Paging state shared by the list view, item clicks, support and all four receivers; left
     * package-private.
     */
    WBListDataLogic mListDataLogic;
    private Share mShare;
    /**
     * Stays null until setPageName is called; it is used as the stats page name and as the share
     * page name.
     */
    private String mPageName;

    /**
     * Field initializers such as mHandler and the receivers run before this body. The business and
     * adapter must exist before initView, because bindDataLogic uses them.
     */
    public CategoryListVideoController(Context context, long typeId) {
        super(context);
        mBusiness = new CategoryListVideoBusiness(typeId);
        mAdapter = new CategoryListVideoAdapter(context, R.layout.category_list_video_item);
        mAdapter.setController(this);

        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // Each page request asks the business for 20 items.
        mListDataLogic.setPageSize(20);
        // Both managers are looked up by key from the service proxy; requestAddSupport uses them
        // without null checks.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getProxy("support_flag");

        // Each registration here is paired with an unregister in onDestroy; without those the
        // receivers would keep this controller reachable after the page is gone.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));

        initView();
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.category_list_video, null);
        mListView = (WBListView) mView.findViewById(R.id.list_view);
        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.data_loading_view);
        // The first click handler retries loading, and the second opens the system wireless
        // settings from the loading view.
        WBListDataLogic.DefaultStateListener listStateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //reload
                if (mListDataLogic != null)
                    mListDataLogic.reload();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //open setting
                NetWorkUtils.openWirelessSettings();
            }
        });
        // Binding connects adapter, data logic and loading view; it must happen before loadCache
        // so cached rows have a place to show.
        mListView.bindDataLogic(mAdapter, mListDataLogic, listStateListener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(mView.findViewById(R.id.pull_down_head_view));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload runs 350 ms after the pull-to-refresh event and is posted on
                // mHandler, the same handler destroyed in onDestroy.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);

        // Fills the list from cache first; the constructor ends here, so the page has content
        // before any refresh.
        mListDataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return mView;
    }

    @Override
    public void onDestroy() {
        // Teardown order is receivers first, then the data logic, then the handler holding any
        // pending support or refresh runnable.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // List positions are one ahead of data indexes, so tapping position 3 opens item 2. Item
        // data is cast straight to VideoItem, so every row is expected to hold a video.
        if (mListDataLogic != null && i - 1 < mListDataLogic.getCount()) {
            WBItem item = mListDataLogic.getItem(i - 1);
            if (item != null) {
                VideoItem baseItem = (VideoItem) item.getData();
                VideoPlayerActivity.gotoPlayVideo(mContext, baseItem.videoMediaId2, baseItem.title, baseItem.type, baseItem.typeId);
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int what, Object... args) {
        boolean ret = false;
        switch (what) {
            case 1000:
                BaseItem item = (BaseItem) args[0];
                int index = (Integer) args[1];

                // Every stats event here carries the same five keys: index, isUgc, type, typeId
                // and title.
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("isUgc", String.valueOf(item.isUgc));
                params.put("type", String.valueOf(item.type));
                params.put("typeId", String.valueOf(item.typeId));
                params.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "comment", params);
                gotoComment(item);

                ret = true;
                break;
            case 1001:
                BaseItem item2 = (BaseItem) args[0];
                int index2 = (Integer) args[1];

                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("index", String.valueOf(index2));
                params2.put("isUgc", String.valueOf(item2.isUgc));
                params2.put("type", String.valueOf(item2.type));
                params2.put("typeId", String.valueOf(item2.typeId));
                params2.put("title", item2.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", params2);
                support(item2);
                ret = true;
                break;
            case 1002:
                // Any exception, including a bad cast of the arguments, is logged and the message
                // still counts as handled.
                try {
                    BaseItem baseItem = (BaseItem) args[0];
                    Drawable drawable = (Drawable) args[1];
                    int index3 = (Integer) args[2];
                    // With no drawable or no item, nothing is logged or shared, but the message is
                    // still reported as handled.
                    if (drawable == null || baseItem == null) {
                        ret = true;
                        return ret;
                    }
                    Map<String, String> params3 = new HashMap<String, String>();
                    params3.put("index", String.valueOf(index3));
                    params3.put("isUgc", String.valueOf(baseItem.isUgc));
                    params3.put("type", String.valueOf(baseItem.type));
                    params3.put("typeId", String.valueOf(baseItem.typeId));
                    params3.put("title", baseItem.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "share", params3);
                    share(baseItem, drawable);
                } catch (Throwable t) {
                    WBLog.logException(t);
                }
                ret = true;
                break;
            case 1003:
                String label = (String) args[0];
                gotoSearchLabel(label);
                ret = true;
                break;
            default:
                ret = super.processMessageDelegate(what, args);
                break;
        }
        return ret;
    }

    private void gotoSearchLabel(String str) {
        // Blank or null labels are ignored, so no search page opens for them.
        if (!StringUtil.isBlank(str))
            SearchLabelActivity.gotoPage(mContext, str);
    }

    private void gotoComment(BaseItem item) {
        // type and typeId are turned into strings by concatenation before being passed to the
        // comment page.
        if (item != null)
            CommentActivity.gotoPage(mContext, item.isUgc, item.type + "", item.typeId + "", item.title);
    }

    private void share(BaseItem baseItem, Drawable drawable) {
        // One Share instance is created lazily and reused for later shares, with its page name
        // refreshed each time.
        if (mShare == null)
            mShare = new Share(mContext);
        mShare.setPageName(getPageName());
        ShareInfo info = new ShareInfo();
        info.title = baseItem.title;
        info.description = baseItem.introduction;
        info.url = baseItem.htmlUrl;

        // Videos use their own cover URL and other items use the generic cover. Both are requested
        // at the same CDN size.
        if (baseItem instanceof VideoItem) {
            info.imageUrl = UrlUtils.getCdnUrl(((VideoItem) baseItem).videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        } else {
            info.imageUrl = UrlUtils.getCdnUrl(baseItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        }

        // The drawable already shown in the row becomes the share thumbnail bitmap.
        info.thumb = Utils.drawableToBitmap(drawable);

        // The material id joins isUgc, type and typeId with underscores, in that order.
        String chooseMaterialId = baseItem.isUgc + "_" + baseItem.type + "_" + baseItem.typeId;
        mShare.sendShare(info, chooseMaterialId);
    }

    /**
     * Item waiting for a debounced support request. Each tap overwrites it, and it is cleared only
     * once a request is sent.
     */
    BaseItem mNeedSupportItem;
    SafeHandler mHandler = new SafeHandler();
    private SupportFlagManager mSupportFlagManager;
    private UserInfoManager mUserInfoManager;
    /**
     * Debounce window in milliseconds for support taps.
     */
    private static final int DELAY_REQUEST = 400;

    /**
     * The success toast appears before any server reply, and it appears even when the item is
     * already supported. Only an unsupported item is sent, and only then is the pending item
     * cleared.
     */
    private Runnable mSupportRunnable = new Runnable() {

        @Override
        public void run() {
            // request server
            if (mNeedSupportItem != null) {
                UiUtils.showToast(mContext, R.string.support_success, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }
    };

    /**
     * Offline taps only show a failure toast. Online taps cancel any queued run and restart the
     * 400 ms wait: tap A at 0 ms and B at 100 ms, and only B is sent, at 500 ms.
     */
    private void support(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(mContext, R.string.network_unavailable, UiUtils.TOAST_FAIL);
            } else {
                mNeedSupportItem = item;
                mHandler.removeCallbacks(mSupportRunnable);
                mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
            }
        }
    }

    /**
     * Updates are optimistic, in this order: the local flag is recorded, then a support broadcast
     * is sent, then the server is called. The flag key concatenates nickname, isUgc, type and
     * typeId with no separators. This controller's own mUpdateSupportReceiver catches the
     * broadcast and raises the visible count before the server answers.
     */
    final void requestAddSupport(BaseItem item) {
        if (item != null) {
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);
            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", item.type + "");
            intent.putExtra("key_item_id", item.typeId + "");
            WBBroadcastManager.sendLocalBroadcast(intent);

            // request server
            WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = item.isUgc;
            req.type = item.type;
            req.typeId = item.typeId;
            ApiHandler handler = new ApiHandler();
            SupportHelper supportHelper = new SupportHelper(req);
            supportHelper.setListener(mOnSupportDataReceivedListener);
            // The request is sent asynchronously, and its result arrives through
            // mOnSupportDataReceivedListener.
            handler.sendAsync("requestSupport", supportHelper);
        }
    }

    /**
     * Handles the support response. The two int arguments are ignored, and only a WbMsgAwardDO in
     * the first slot causes a visible effect: an award reminder posted through mHandler.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int a, int b, final Object... objs) {
            // Empty or null results, or a missing context, are dropped without posting anything.
            if ((mContext != null && objs != null) && objs.length > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object obj = objs[0];
                        if (obj instanceof WbMsgAwardDO) {
                            WbMsgAwardDO vo = (WbMsgAwardDO) obj;
                            new AwardRemindManager().showAwardRemind(mContext, vo);
                        }
                    }
                });
            }
        }
    };

    /**
     * Raises the comment count of the first item whose typeId matches. The type extra must be
     * non-blank but is not compared, so a matching id of a different type is also counted.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String typeId = intent.getStringExtra("key_item_id");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (Iterator<WBItem> iterator = items.iterator(); iterator.hasNext(); ) {
                            WBItem item = iterator.next();
                            BaseItem data = (BaseItem) item.getData();
                            // Long.valueOf throws NumberFormatException on a non-numeric id; the
                            // result is unboxed for comparison with the long field.
                            if (data != null && data.typeId == Long.valueOf(typeId)) {
                                data.commentNumber = data.commentNumber + 1;
                                item.setDirty(true);
                                mListDataLogic.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String typeId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (Iterator<WBItem> iterator = items.iterator(); iterator.hasNext(); ) {
                            WBItem item = iterator.next();
                            BaseItem data = (BaseItem) item.getData();
                            // Matched by both type and typeId, first match only. Actions other
                            // than "add" stop the scan without changing anything.
                            if (data != null && data.typeId == Long.valueOf(typeId) && type.equals(String.valueOf(data.type))) {
                                if ("add".equals(action)) {
                                    // The isSupported guard keeps a repeated add from counting
                                    // twice; the item is still marked dirty and redrawn.
                                    if (!data.isSupported) {
                                        data.supportNumber = data.supportNumber + 1;
                                        data.isSupported = true;
                                    }
                                    item.setDirty(true);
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
     * Sets or clears the favorite flag on the first item whose typeId matches; the type is checked
     * only for being non-blank.
     */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String typeId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(typeId)) {
                    ArrayList<WBItem> items = mListDataLogic.getItems();
                    if (items != null && !items.isEmpty()) {
                        for (Iterator<WBItem> iterator = items.iterator(); iterator.hasNext(); ) {
                            WBItem item = iterator.next();
                            BaseItem data = (BaseItem) item.getData();
                            if (data != null && data.typeId == Long.valueOf(typeId)) {
                                // An action other than add or remove changes nothing and does not
                                // stop the scan, so later items with the same id are checked too.
                                if ("add".equals(action)) {
                                    data.isCollected = true;
                                    item.setDirty(true);
                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                    break;
                                } else if ("remove".equals(action)) {
                                    data.isCollected = false;
                                    item.setDirty(true);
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

    /**
     * Updates the follow state on every item by the given user, not only the first, because one
     * user can have several videos in the list.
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
                        for (WBItem item : items) {
                            BaseItem data = (BaseItem) item.getData();
                            if (data != null && username.equals(data.userName)) {
                                // add sets isAttention to 1 and cancel sets it to 0. Any other
                                // action leaves the value unchanged, but the item is still marked
                                // dirty.
                                if ("add".equals(action)) {
                                    data.isAttention = 1;
                                } else if ("cancel".equals(action)) {
                                    data.isAttention = 0;
                                }
                                item.setDirty(true);
                            }
                        }
                        // The adapter is notified once after the whole scan, even when no item
                        // matched.
                        mListDataLogic.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Returns null until setPageName is called.
     */
    public String getPageName() {
        return mPageName;
    }

    /**
     * Should be called before rows can send messages, so that stats events and shares carry a page
     * name.
     */
    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }


}
