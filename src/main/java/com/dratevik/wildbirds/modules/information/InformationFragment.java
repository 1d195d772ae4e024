/*
 * Shows a paged, pull-to-refresh list of information items: WBListDataLogic pulls pages from
 * InformationBusiness and InformationAdapter renders them. Row taps open a detail page, and row
 * actions arrive as messages 1000 to 1004 in processMessageDelegate, which logs a statistics event
 * and then opens comments, supports, shares, opens a user page or follows the author. Support and
 * follow requests go out asynchronously through ApiHandler. Their callbacks, together with local
 * broadcasts for comment counts, support, favorites and follow state, patch the loaded items in
 * place and refresh the adapter. Receivers are registered in onCreate and unregistered in
 * onDestroy, which also destroys the handler and the data logic.
 */
package com.dratevik.wildbirds.modules.information;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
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
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InformationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Debounce window in milliseconds for support taps: support() cancels any queued
     * mSupportRunnable and reposts it with this delay, so only the last tap inside the window
     * fires.
     */
    private static final int DELAY_REQUEST = 400;
    private View mView;
    private InformationBusiness mBusiness;
    private InformationAdapter mAdapter;
    /**
     * Created in onCreateView, but the receivers are registered in onCreate, so a broadcast can
     * arrive before this exists; every receiver and click handler null-checks it for that reason.
     */
    WBListDataLogic mListDataLogic;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;
    private Share mShare;
    /**
     * Created in onCreate and destroyed in onDestroy; carries the delayed pull-down reload, the
     * support debounce and the UI work posted from API callbacks.
     */
    SafeHandler mHandler;
    @Override
    protected String getPageName() {
        return "Page_News";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFakedAsSinglePage = true;
        mHandler = new SafeHandler();
        // Both managers are looked up by service key and cast; the casts assume the proxies
        // registered under "user_info" and "support_flag" are of these types.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory
                .getBaseProxy()
                .getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory
                .getBaseProxy()
                .getProxy("support_flag");
        // Registered here rather than in onCreateView so they span the fragment's whole lifetime,
        // matching the four unregister calls in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.bn, container, false);
        mBusiness = new InformationBusiness();
        mAdapter = new InformationAdapter(getActivity());
        mAdapter.setController(this);
        // The data logic gets its pages from InformationBusiness, 20 items per page, and the list
        // view binds it to the adapter below.
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        int pageSize = 20;
        mListDataLogic.setPageSize(pageSize);
        mListView = (WBListView) mView.findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) mView.findViewById(R.id.cf);
        // The state listener drives mDataLoadingView: its first click handler retries by reloading
        // the list, its second opens the system wireless settings.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(
                mDataLoadingView,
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
                }
        );
        mListView.bindDataLogic(mAdapter, mListDataLogic, listener);
        mListView.setOnItemClickListener(this);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(mView.findViewById(R.id.hN));
        // A pull-down does not reload at once: the reload is posted 350 ms later through mHandler.
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        // Only the cached load starts here; in this class, network reloads come from the retry
        // click or from pull-down refresh.
        mListDataLogic.loadCache();
        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic != null) {
            // the pull-down head view takes the first list position
            int index = position - 1;
            if (index < mListDataLogic.getCount()) {
                WBItem item = mListDataLogic.getItem(index);
                if (item != null) {
                    // Rows here are cast to InformationItem, while the receivers below treat the
                    // same data only as BaseItem.
                    InformationItem informationItem = ((InformationItem) item.getData());
                    Map<String,String> map = new HashMap<>();
                    map.put("index",String.valueOf(index));
                    map.put("type",String.valueOf(informationItem.type));
                    map.put("typeId",String.valueOf(informationItem.typeId));
                    map.put("title",informationItem.title);
                    StaUtils.trackPageEventWithParams(getPageName(),"itemClick",map);
                    DetailActivity.gotoDetail(getActivity(),informationItem);
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters exactly the four receivers registered in onCreate; a receiver left
        // registered would keep patching items of a destroyed fragment.
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);
        mHandler.destroy();
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
    }

    @Override
    protected boolean processMessageDelegate(int msg, Object... param) {
        boolean handled = true;
        switch (msg) {
            case 1000: {
                BaseItem item = (BaseItem) param[0];
                int position = (Integer) param[1];
                Map<String,String> map = new HashMap<>();
                map.put("index",String.valueOf(position));
                map.put("isUgc",String.valueOf(item.isUgc));
                map.put("type",String.valueOf(item.type));
                map.put("typeId",String.valueOf(item.typeId));
                map.put("title",item.title);
                StaUtils.trackPageEventWithParams(getPageName(),"comment",map);
                gotoComment(item);
                break;
            }
            case 1001: {
                BaseItem item = (BaseItem) param[0];
                int position = (Integer) param[1];
                Map<String,String> map = new HashMap<>();
                map.put("index",String.valueOf(position));
                map.put("isUgc",String.valueOf(item.isUgc));
                map.put("type",String.valueOf(item.type));
                map.put("typeId",String.valueOf(item.typeId));
                map.put("title",item.title);
                StaUtils.trackPageEventWithParams(getPageName(),"support",map);
                support(item);
                break;
            }
            // Only the share path is guarded: a wrong parameter type or a short param array is
            // logged rather than thrown. A null thumbnail or item skips both the event and the
            // share.
            case 1002: {
                try {
                    BaseItem item = (BaseItem) param[0];
                    Drawable thumbnail = (Drawable) param[1];
                    int position = (Integer) param[2];
                    if (thumbnail == null || item == null) {
                        break;
                    }
                    Map<String,String> map = new HashMap<>();
                    map.put("index",String.valueOf(position));
                    map.put("isUgc",String.valueOf(item.isUgc));
                    map.put("type",String.valueOf(item.type));
                    map.put("typeId",String.valueOf(item.typeId));
                    map.put("title",item.title);
                    StaUtils.trackPageEventWithParams(getPageName(),"share",map);
                    share(item, thumbnail);
                } catch (Throwable e) {
                    WBLog.logException(e);
                }
                break;
            }
            case 1003: {
                BaseItem item = (BaseItem) param[0];
                int position = (Integer) param[1];
                Map<String, String> map = new HashMap<>();
                map.put("index", String.valueOf(position));
                map.put("isUgc", String.valueOf(item.isUgc));
                map.put("type", String.valueOf(item.type));
                map.put("typeId", String.valueOf(item.typeId));
                map.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "page", map);
                gotoUserInfo(item);
                break;
            }
            case 1004: {
                BaseItem item = (BaseItem) param[0];
                int position = (Integer) param[1];
                Map<String, String> map = new HashMap<>();
                map.put("index", String.valueOf(position));
                map.put("isUgc", String.valueOf(item.isUgc));
                map.put("type", String.valueOf(item.type));
                map.put("typeId", String.valueOf(item.typeId));
                map.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "attention", map);
                requestAttention(item);
                break;
            }
            default:
                handled = super.processMessageDelegate(msg, param);
                break;
        }
        return handled;
    }

    /**
     * Opens the author's user page, passing both the user name and the author field of the item.
     */
    private void gotoUserInfo(BaseItem item) {
        if (item != null) {
            UserpageActivity.gotoPage(getActivity(), item.userName, item.author);
        }
    }

    /**
     * Remembers the item in mNeedAttentionItem so the async callback can read its userName. Only
     * one item is held, so a second follow request before the first reply replaces it.
     */
    private void requestAttention(BaseItem item) {
        if (item != null) {
            mNeedAttentionItem = item;
            WbMsgAttentionReq req = new WbMsgAttentionReq();
            req.userName = item.userName;
            AttentionHelper helper = new AttentionHelper(req);
            helper.setListener(mOnAttentionDataReceivedListener);
            new ApiHandler().sendAsync("requestAttention", helper);
        }
    }

    /**
     * Offline taps get a failure toast and nothing is queued. Online taps are debounced: a tap on
     * A at 0 ms and on B at 200 ms cancels A's run, and only B is handled, at 600 ms.
     */
    private void support(BaseItem item) {
        if (item != null && mListDataLogic != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(getActivity(), R.string.dG, UiUtils.TOAST_FAIL);
            } else {
                // debounce repeated taps: only the last one within DELAY_REQUEST is sent
                mNeedSupportItem = item;
                mHandler.removeCallbacks(mSupportRunnable);
                mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
            }
        }
    }

    /**
     * Marks the item locally before the server replies. It records a support flag keyed as
     * nickname + isUgc + type + typeId (nickname "n", false, 2, 15 gives "nfalse215"), then
     * broadcasts "add" so every registered receiver, including mUpdateSupportReceiver here, bumps
     * the count, and only then sends the request.
     */
    final void requestAddSupport(BaseItem item) {
        if (item != null) {
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName()
                    + item.isUgc
                    + item.type
                    + item.typeId);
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
            helper.setListener(mOnSupportDataReceivedListener);
            new ApiHandler().sendAsync("requestSupport", helper);
        }
    }

    BaseItem mNeedSupportItem;
    BaseItem mNeedAttentionItem;
    /**
     * Fires after the debounce delay. The success toast shows for any pending item, but a request
     * goes out only when the item is not yet supported, and only then is the pending field
     * cleared; an already supported item stays in mNeedSupportItem.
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
     * Opens the comment page for the item, passing type and typeId as strings together with isUgc
     * and the title.
     */
    private void gotoComment(BaseItem item) {
        if (item != null) {
            CommentActivity.gotoPage(getActivity(), item.isUgc,
                    String.valueOf(item.type),
                    String.valueOf(item.typeId),
                    item.title);
        }
    }

    /**
     * The Share instance is created on first use and reused afterwards. Video items share their
     * video cover and other items their cover picture, both requested at the 20000x400 CDN size.
     * The target id joins isUgc, type and typeId with underscores; for example true, 1 and 42 give
     * "true_1_42".
     */
    private void share(BaseItem item, Drawable thumbnail) {
        if (mShare == null) {
            mShare = new Share(getActivity());
        }
        mShare.setPageName(getPageName());
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = item.title;
        shareInfo.description = item.introduction;
        shareInfo.url = item.htmlUrl;
        if (item instanceof VideoItem) {
            shareInfo.imageUrl = UrlUtils.getCdnUrl(((VideoItem) item).videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        } else {
            shareInfo.imageUrl = UrlUtils.getCdnUrl(item.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        }
        shareInfo.thumb = Utils.drawableToBitmap(thumbnail);
        String targetId = item.isUgc + "_" + item.type + "_" + item.typeId;
        mShare.sendShare(shareInfo, targetId);
    }
    /**
     * The result code and error code are not checked. If the activity is gone or no params came
     * back, nothing happens; otherwise the UI work is posted to mHandler, and an award reminder
     * shows only when the first param is a WbMsgAwardDO.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int errorCode, Object... params) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (params == null || params.length <= 0) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object param = params[0];
                    if (param instanceof WbMsgAwardDO) {
                        WbMsgAwardDO wbMsgAwardDO = (WbMsgAwardDO) param;
                        AwardRemindManager awardRemindManager = new AwardRemindManager();
                        awardRemindManager.showAwardRemind(getActivity(), wbMsgAwardDO);
                    }
                }
            });
        }
    };
    /**
     * A result code of 0 counts as success: it broadcasts an "add" follow for the user, which
     * mAttentionReceiver applies to every row by that user, and posts a success toast; any other
     * code posts an API error toast. The user name is read from mNeedAttentionItem at callback
     * time, so it is that of the latest request. The field is not cleared afterwards.
     */
    private OnDataReceivedListener mOnAttentionDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int errorCode, Object... params) {
            if (mNeedAttentionItem != null) {
                if (resultCode == 0) {
                    Intent intent = new Intent("action_attention");
                    intent.putExtra("key_username", mNeedAttentionItem.userName);
                    intent.putExtra("key_action", "add");
                    WBBroadcastManager.sendLocalBroadcast(intent);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0) {
                            UiUtils.showToast(getActivity(), R.string.J, UiUtils.TOAST_SUCCESS);
                        } else {
                            ApiErrToast.showApiError(getActivity(), errorCode);
                        }
                    }
                });
            }
        }
    };
    /**
     * Adds one to commentNumber on the row whose type and typeId match the key_type and
     * key_item_id extras; for example "3" and "88" match type 3 with typeId 88. If either extra is
     * blank, the broadcast is ignored.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
                    return;
                }
                ArrayList<WBItem> list = mListDataLogic.getItems();
                if (list != null && !list.isEmpty()) {
                    for (WBItem item : list) {
                        BaseItem data = (BaseItem) item.getData();
                        if (data != null) {
                            // Both type and typeId are matched. A non-numeric key_item_id makes
                            // Long.valueOf throw NumberFormatException. The break means only the
                            // first matching row gets the increment.
                            if (data.typeId != Long.valueOf(itemId)
                                    || !type.equals(String.valueOf(data.type))) {
                                continue;
                            }
                            data.commentNumber++;
                            mListDataLogic.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Only the "add" action changes anything: the row is marked supported and its count goes up
     * once. A repeat "add" for an already supported row leaves the count as it is. For any other
     * action the matching row is found but the list is not refreshed.
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
                    return;
                }
                ArrayList<WBItem> list = mListDataLogic.getItems();
                if (list != null && !list.isEmpty()) {
                    for (WBItem item : list) {
                        BaseItem data = (BaseItem) item.getData();
                        if (data != null) {
                            // Matching uses both type and typeId; first match wins.
                            if (data.typeId != Long.valueOf(itemId)
                                    || !type.equals(String.valueOf(data.type))) {
                                continue;
                            }
                            if ("add".equals(action)) {
                                if (!data.isSupported) {
                                    data.supportNumber++;
                                    data.isSupported = true;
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
     * Sets isCollected on the first matching row: true for "add", false for "remove". Any other
     * action changes no flag but still refreshes the list. Counts are never touched here.
     */
    private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
                    return;
                }
                ArrayList<WBItem> list = mListDataLogic.getItems();
                if (list != null && !list.isEmpty()) {
                    for (WBItem item : list) {
                        BaseItem data = (BaseItem) item.getData();
                        if (data != null) {
                            if (data.typeId != Long.valueOf(itemId)
                                    || !type.equals(String.valueOf(data.type))) {
                                continue;
                            }
                            if ("add".equals(action)) {
                                if (!data.isCollected) {
                                    data.isCollected = true;
                                }
                            } else if ("remove".equals(action)) {
                                if (data.isCollected) {
                                    data.isCollected = false;
                                }
                            }
                            mListDataLogic.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Unlike the receivers above, this updates every row by the named user, not just the first
     * one: "add" sets isAttention to 1 and "cancel" sets it to 0. Any other action changes no row.
     */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String userName = intent.getStringExtra("key_username");
                String action = intent.getStringExtra("key_action");
                if (StringUtil.isBlank(userName) || StringUtil.isBlank(action)) {
                    return;
                }
                ArrayList<WBItem> list = mListDataLogic.getItems();
                if (list != null && !list.isEmpty()) {
                    for (WBItem item : list) {
                        BaseItem data = (BaseItem) item.getData();
                        if (data != null && userName.equals(data.userName)) {
                            if ("add".equals(action)) {
                                data.isAttention = 1;
                                continue;
                            } else if ("cancel".equals(action)) {
                                data.isAttention = 0;
                            }
                        }
                    }
                    // Refreshes once after the whole loop, even when no row matched, instead of
                    // once per changed row.
                    mListDataLogic.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };
}
