/*
 * Shows a pull-to-refresh list of information items for one category and handles taps on rows and
 * on each row's comment, support and share actions. The constructor joins a business object to a
 * WBListDataLogic paged at 20 items and registers four local broadcast receivers. It then inflates
 * the view and loads cached data. A support tap is held back briefly through the handler, then
 * recorded locally, broadcast as "action_update_support" and sent to the server asynchronously.
 * The receivers edit matching items in place, mark them dirty and refresh the adapter, and
 * onDestroy undoes the registrations and releases the data logic and handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.infomation;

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
import com.dratevik.wildbirds.datatype.InformationItem;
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

public class CategoryListInfomationController extends BaseController implements AdapterView.OnItemClickListener {
    /**
     * Debounce delay in milliseconds for support taps: a new tap within 400 ms replaces the
     * pending item and restarts the timer, so only the last tapped item is requested.
     */
    private static final int DELAY_REQUEST = 400;

    private String mPageName;
    private CategoryListInfomationBusiness mBusiness;
    private CategoryListInfomationAdapter mAdapter;

    WBListDataLogic mListDataLogic;

    private WBListView mListView;
    private View mView;
    private DataLoadingView mDataLoadingView;   //列表载入状态视图
    private Share mShare;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;


    /**
     * Runs on mHandler once DELAY_REQUEST has passed since the last support tap. The toast is
     * shown whenever an item is pending, but the request is sent only if the item is not yet
     * supported, and mNeedSupportItem is cleared only on that path.
     */
    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNeedSupportItem != null) {
                UiUtils.showToast(mContext, R.string.dH, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }
    };
    /**
     * Item waiting for the debounced support request; written by support() and read and cleared by
     * mSupportRunnable.
     */
    BaseItem mNeedSupportItem;

    /**
     * Shared by the support debounce, the delayed pull-down reload and the award reminder posted
     * from the support response; released in onDestroy.
     */
    SafeHandler mHandler = new SafeHandler();

    /**
     * Order matters here: mListDataLogic and its business logic must exist before initView,
     * because initView binds the data logic to the list and calls loadCache on it.
     */
    public CategoryListInfomationController(Context context, long categoryId) {
        super(context);
        mBusiness = new CategoryListInfomationBusiness(categoryId);
        mAdapter = new CategoryListInfomationAdapter(context, R.layout.bm);
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        mListDataLogic.setPageSize(20);

        // Services are looked up by name; both are used only in requestAddSupport to build the
        // local support flag key.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy(
                "user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getProxy(
                "support_flag");
        // Each receiver registered here has a matching unregister in onDestroy; adding a receiver
        // means adding both calls.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver,
                new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver,
                new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver,
                new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter(
                "action_attention"));
        initView();
    }

    /**
     * Call after data logic created
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.T, null);

        mListView = (WBListView) mView.findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.cf);
        // The state listener drives mDataLoadingView: the first click handler retries by reloading
        // the list, the second opens the device's wireless settings.
        WBListDataLogic.DefaultStateListener dataLogicListener =
                new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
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

        // After binding, the receivers reach this adapter through mListDataLogic.getAdapter() to
        // refresh rows.
        mListView.bindDataLogic(mAdapter, mListDataLogic, dataLogicListener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload is deferred 350 ms through mHandler rather than run inside the
                // refresh callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350L);
            }
        });
        mListView.setOnItemClickListener(this);

        // Fills the list from cached data at startup; fresh data comes only from a retry or a
        // pull-down reload.
        mListDataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return mView;
    }

    /**
     * Must be called when the controller goes away, otherwise the four local receivers stay
     * registered and keep a reference to this controller.
     */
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
            mHandler.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mListDataLogic != null) {
            // The adapter position is shifted down by one before indexing the data logic, so
            // tapped position 3 opens item 2; after the shift, positions at or past getCount() are
            // ignored.
            i -= 1;
            if (i < mListDataLogic.getCount()) {
                WBItem wbItem = mListDataLogic.getItem(i);
                if (wbItem != null) {
                    // The cast assumes every item in this list carries an InformationItem.
                    InformationItem item = (InformationItem) wbItem.getData();
                    DetailActivity.gotoDetail(mContext, item);
                }
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int msg, Object... args) {
        // Message codes sent by the adapter: 1000 is comment with (item, index), 1001 is support
        // with (item, index), 1002 is share with (item, drawable, index). Each logs the same
        // statistics parameters under its own event name before acting; any other code is passed
        // to the base class.
        switch (msg) {
            case 1000:
                //点击进入评论界面
                BaseItem item = (BaseItem) args[0];
                int index = (Integer) args[1];
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("isUgc", String.valueOf(item.isUgc));
                params.put("type", String.valueOf(item.type));
                params.put("typeId", String.valueOf(item.typeId));
                params.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "comment", params);
                gotoComment(item);
                return true;
            case 1001:
                //点击支持按钮
                item = (BaseItem) args[0];
                index = (Integer) args[1];
                params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("isUgc", String.valueOf(item.isUgc));
                params.put("type", String.valueOf(item.type));
                params.put("typeId", String.valueOf(item.typeId));
                params.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", params);
                support(item);
                return true;

            case 1002:
                //点击分享按钮
                try {
                    // Share arguments are read inside the try so a wrong cast or missing argument
                    // is logged instead of thrown; a null item or drawable returns early without
                    // tracking, and true is returned in every case.
                    item = (BaseItem) args[0];
                    Drawable drawable = (Drawable) args[1];
                    index = (Integer) args[2];
                    if (drawable == null || item == null) {
                        return true;
                    }
                    params = new HashMap<String, String>();
                    params.put("index", String.valueOf(index));
                    params.put("isUgc", String.valueOf(item.isUgc));
                    params.put("type", String.valueOf(item.type));
                    params.put("typeId", String.valueOf(item.typeId));
                    params.put("title", item.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "share", params);
                    share(item, drawable);
                } catch (Throwable e) {
                    WBLog.logException(e);
                }
                return true;
        }
        return super.processMessageDelegate(msg, args);
    }

    private void gotoComment(BaseItem item) {
        if (item != null) {
            CommentActivity.gotoPage(mContext, item.isUgc, String.valueOf(item.type),
                    String.valueOf(item.typeId), item.title);
        }
    }

    /**
     * Shares one item; the Share instance is created on first use and reused, but its page name is
     * set again on each call.
     */
    private void share(BaseItem item, Drawable drawable) {
        if (mShare == null) {
            mShare = new Share(mContext);
        }
        mShare.setPageName(getPageName());
        ShareInfo info = new ShareInfo();
        info.title = item.title;
        info.description = item.introduction;
        info.url = item.htmlUrl;
        // Video items take their share image from videoCoverUrl instead of coverPicUrl; both go
        // through getCdnUrl at the same size.
        if (item instanceof VideoItem) {
            info.imageUrl = UrlUtils.getCdnUrl(((VideoItem) item).videoCoverUrl,
                    UrlUtils.IMG_SIZE.SIZE_20000x400);
        } else {
            info.imageUrl = UrlUtils.getCdnUrl(item.coverPicUrl,
                    UrlUtils.IMG_SIZE.SIZE_20000x400);
        }
        info.thumb = Utils.toBitmap(drawable);

        //做个唯一标示
        String extId = item.isUgc + "_" + item.type + "_" + item.typeId;
        // The extra id joins isUgc, type and typeId with underscores, so an item with type 3 and
        // typeId 42 gives an id ending in _3_42.
        mShare.sendShare(info, extId);
    }

    /**
     * Offline taps only show a failure toast and queue nothing. Online taps store the item and
     * restart the delayed runnable, so a burst of taps ends in a single request.
     */
    private void support(BaseItem item) {
        if (item == null) {
            return;
        }

        if (mListDataLogic == null) {
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
        } else {
            mNeedSupportItem = item;

            mHandler.removeCallbacks(mSupportRunnable);
            mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
        }
    }

    /**
     * Three steps in this order: record the support flag locally, broadcast so open lists update
     * their counts (including this controller's mUpdateSupportReceiver), then tell the server. The
     * local key is nickname, isUgc, type and typeId concatenated with no separator.
     */
    final void requestAddSupport(BaseItem item) {
        if (item == null) {
            return;
        }

        //先更新一遍状态
        mSupportFlagManager.addSupported(mUserInfoManager.getNickName()
                + item.isUgc + item.type + item.typeId);

        //更新UI
        Intent intent = new Intent("action_update_support");
        // These extra keys and the "add" value are what mUpdateSupportReceiver reads; changing
        // them here means changing the receiver too.
        intent.putExtra("key_action", "add");
        intent.putExtra("key_type", String.valueOf(item.type));
        intent.putExtra("key_item_id", String.valueOf(item.typeId));
        WBBroadcastManager.sendLocalBroadcast(intent);

        //通知服务器
        WbMsgSupportReq req = new WbMsgSupportReq();
        req.isUgc = item.isUgc;
        req.type = item.type;
        req.typeId = item.typeId;
        SupportHelper helper = new SupportHelper(req);
        helper.setListener(mOnSupportDataReceivedListener);
        // The request goes out asynchronously under the name "requestSupport", and its reply
        // arrives in mOnSupportDataReceivedListener.
        new ApiHandler().sendAsync("requestSupport", helper);
    }

    /**
     * Handles the support reply: mark and code are ignored, and an award reminder is shown only
     * when the first data element is a WbMsgAwardDO.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int mark, int code, final Object... data) {
            if (mContext == null) {
                return;
            }
            if (data != null && data.length > 0) {
                // The reminder is handed to mHandler instead of being shown from inside the
                // callback; only data[0] is examined.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object object = data[0];
                        if (object instanceof WbMsgAwardDO) {
                            WbMsgAwardDO awardDO = (WbMsgAwardDO) object;
                            AwardRemindManager manager = new AwardRemindManager();
                            manager.showAwardRemind(mContext, awardDO);
                        }
                    }
                });
            }
        }
    };

    /**
     * Bumps the comment count by one on the first item whose typeId equals key_item_id. key_type
     * must be non-blank but is not compared, and Long.valueOf throws if the id is not numeric.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }
            String typeStr = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            // Broadcasts missing either extra are ignored without touching the list.
            if (StringUtil.isBlank(typeStr) || StringUtil.isBlank(itemId)) {
                return;
            }
            ArrayList<WBItem> list = mListDataLogic.getItems();
            if (list != null && !list.isEmpty()) {
                boolean hasRefresh = false;
                for (WBItem wbItem : list) {
                    BaseItem item = (BaseItem) wbItem.getData();
                    if (item != null) {
                        if (item.typeId == Long.valueOf(itemId)) {
                            item.commentNumber += 1;
                            wbItem.setDirty(true);
                            hasRefresh = true;
                            break;
                        }
                    }
                }
                if (hasRefresh) {
                    mListDataLogic.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Only the "add" action changes anything; a matching item with any other action ends the loop
     * without a refresh.
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null || mListDataLogic.getAdapter() == null) {
                return;
            }
            String typeStr = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(typeStr) || StringUtil.isBlank(itemId)) {
                return;
            }
            ArrayList<WBItem> list = mListDataLogic.getItems();
            if (list != null && !list.isEmpty()) {
                boolean hasRefresh = false;
                for (WBItem wbItem : list) {
                    BaseItem item = (BaseItem) wbItem.getData();
                    if (item != null) {
                        // Items are matched by both type and typeId, and only the first match is
                        // updated. Long.valueOf throws on a non-numeric id.
                        if (item.typeId == Long.valueOf(itemId) && typeStr.equals(String.valueOf(item.type))) {
                            if ("add".equals(action)) {
                                // The isSupported check keeps repeated broadcasts from counting
                                // twice: supportNumber 5 becomes 6 on the first "add" and stays 6
                                // on the next, though the row is still marked dirty and redrawn.
                                if (!item.isSupported) {
                                    item.supportNumber += 1;
                                    item.isSupported = true;
                                }
                                wbItem.setDirty(true);
                                hasRefresh = true;
                            }
                            break;
                        }
                    }
                }
                if (hasRefresh) {
                    mListDataLogic.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Sets or clears the favourite flag on the first item whose typeId matches, notifying the
     * adapter right away; unlike the support receiver, type is not compared, and actions other
     * than "add" or "remove" stop the loop with no change.
     */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }
            String typeStr = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(typeStr) || StringUtil.isBlank(itemId)) {
                return;
            }
            ArrayList<WBItem> list = mListDataLogic.getItems();
            if (list != null && !list.isEmpty()) {
                for (WBItem wbItem : list) {
                    BaseItem item = (BaseItem) wbItem.getData();
                    if (item != null) {
                        if (item.typeId == Long.valueOf(itemId)) {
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
    };

    /**
     * Matches by userName without breaking, so every listed item from that user is updated.
     * Actions other than "add" or "cancel" still mark matching rows dirty without changing
     * isAttention, and the adapter is notified once after the loop even when nothing matched.
     */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }
            String userName = intent.getStringExtra("key_username");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(userName) || StringUtil.isBlank(action)) {
                return;
            }
            ArrayList<WBItem> list = mListDataLogic.getItems();
            if (list != null && !list.isEmpty()) {
                for (WBItem wbItem : list) {
                    BaseItem item = (BaseItem) wbItem.getData();
                    if (item != null) {
                        if (userName.equals(item.userName)) {
                            if ("add".equals(action)) {
                                item.isAttention = 1;
                            } else if ("cancel".equals(action)) {
                                item.isAttention = 0;
                            }
                            wbItem.setDirty(true);
                        }
                    }
                }
                mListDataLogic.getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * Used as the page name for statistics events and for sharing; it stays null until setPageName
     * is called.
     */
    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }
}
