/*
 * A two-column list of items filtered by a source type and a set of keys. It loads cached data
 * first and reloads on pull-down or when the keys change. The adapter reports taps on an item, its
 * comment button or its support button as numbered messages. Support taps are debounced, recorded
 * locally, announced by local broadcast and then sent to the server. Two local broadcast receivers
 * patch comment and support counts in the items already loaded. The constructor registers those
 * receivers, and onDestroy is what unregisters them.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem;

import android.app.Activity;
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
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AllItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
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
import java.util.List;
import java.util.Map;

public class AllItemController extends BaseController {
    /**
     * Debounce window for support taps. Each tap inside this window cancels the pending post and
     * restarts the timer.
     */
    private static final int SUPPORT_DELAY_MS = 400;
    /**
     * Also cast to Activity in openItem, so opening a detail page needs this controller to be
     * built with an Activity context.
     */
    Context hostContext;

    private View contentView;
    private WBListView listView;
    private AllItemBiserialAdapter adapter;
    private AllItemBusiness business;
    /**
     * Drives paging at 20 items per page and owns the loaded item list that both broadcast
     * receivers walk and mutate.
     */
    WBListDataLogic dataLogic;
    private DataLoadingView loadingView;
    /**
     * Shared by the delayed pull-down reload, the support debounce and the award popup posted from
     * the network listener.
     */
    SafeHandler handler;
    private String pageTag;
    private long sourceId;
    private int sourceType;
    private String sourceKey;
    private IController contentController;
    /**
     * Looked up during field initialisation, before the constructor body runs; sendSupport reads
     * the nickname from it.
     */
    private UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService(
            "user_info");
    private List<String> extraKeys;
    private SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService(
            "support_flag");

    /**
     * initData must run before initViews, because initViews binds the adapter and data logic
     * created there and then loads the cache into them.
     */
    public AllItemController(Context context,
                             int sourceType,
                             long sourceId,
                             String sourceKey) {
        super(context);
        this.hostContext = context;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
        initData();
        initViews();
    }

    public void setContentController(IController controller) {
        this.contentController = controller;
    }

    /**
     * The filter always starts with sourceKey and is followed by any extra keys. For example,
     * sourceKey "a" and keys ["b","c"] give ["a","b","c"], while null or empty keys give just
     * ["a"]. The reload makes the list reflect the new filter.
     */
    public void updateExtraKeys(List<String> keys) {
        this.extraKeys = keys;
        List<String> keysList = new ArrayList<String>();
        keysList.add(this.sourceKey);
        if (extraKeys != null && !extraKeys.isEmpty()) {
            keysList.addAll(extraKeys);
        }
        this.business.setFilter(sourceType, keysList);
        this.dataLogic.reload();
    }

    private void initData() {
        this.handler = new SafeHandler();
        List<String> keysList = new ArrayList<String>();
        keysList.add(this.sourceKey);
        this.business = new AllItemBusiness();
        business.setFilter(sourceType, keysList);
        this.adapter = new AllItemBiserialAdapter(hostContext);
        this.adapter.setController(this);
        this.adapter.setColumnCount(2);
        this.dataLogic = new WBListDataLogic();
        this.dataLogic.setListLogic(business);
        this.dataLogic.setPageSize(20);
        // Both receivers stay registered until onDestroy removes them; skipping that call would
        // keep them alive and still mutating this controller's items.
        WBBroadcastManager.registerLocalReceiver(commentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(supportStateReceiver, new IntentFilter("action_update_support"));
    }

    private void initViews() {
        contentView = View.inflate(hostContext, R.layout.H, null);
        loadingView = (DataLoadingView) contentView.findViewById(R.id.cf);
        // The state listener gets two click handlers: the first reloads the list and the second
        // opens the system wireless settings.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(
                loadingView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dataLogic != null) {
                    dataLogic.reload();
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetWorkUtils.openWirelessSettings();
            }
        });
        listView = (WBListView) contentView.findViewById(R.id.hW);
        listView.bindDataLogic(adapter, dataLogic, listener);
        // 初始化下拉刷新
        listView.enableDownRefresh(true);
        listView.setPullDownHeadView(contentView.findViewById(R.id.hN));
        listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

            @Override
            public void onRefresh() {
                // The reload is delayed 350 ms through the handler instead of running inside the
                // refresh callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataLogic.reload();
                    }
                }, 350);
            }
        });
        // Runs after bindDataLogic, so the cached items go straight to the bound adapter.
        dataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(commentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(supportStateReceiver);
        if (dataLogic != null) {
            dataLogic.destroy();
        }
    }

    @Override
    protected boolean processMessageDelegate(int what, Object... msgs) {
        boolean processed = false;
        switch (what) {
            case 1001: {
                processed = true;
                AllItem item = (AllItem) msgs[0];
                int index = (Integer) msgs[1];
                Map<String, String> param = new HashMap<String, String>();
                param.put("index", String.valueOf(index));//记录位置
                param.put("isUgc", String.valueOf(item.isUgc));
                param.put("type", String.valueOf(item.type));
                param.put("typeId", String.valueOf(item.typeId));
                param.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageTag(), "itemClick", param);
                openItem(item);
                break;
            }
            case 1002: {
                processed = true;
                AllItem item = (AllItem) msgs[0];
                int index = (Integer) msgs[1];
                Map<String, String> param = new HashMap<String, String>();
                param.put("index", String.valueOf(index));//记录位置
                param.put("isUgc", String.valueOf(item.isUgc));
                param.put("type", String.valueOf(item.type));
                param.put("typeId", String.valueOf(item.typeId));
                param.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageTag(), "comment", param);
                openComment(item);
                break;
            }
            case 1003: {
                processed = true;
                AllItem item = (AllItem) msgs[0];
                int index = (Integer) msgs[1];
                Map<String, String> param = new HashMap<String, String>();
                param.put("index", String.valueOf(index));//记录位置
                param.put("isUgc", String.valueOf(item.isUgc));
                param.put("type", String.valueOf(item.type));
                param.put("typeId", String.valueOf(item.typeId));
                param.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageTag(), "support", param);
                scheduleSupport(item);
                break;
            }
        }
        return processed || super.processMessageDelegate(what, msgs);
    }

    /**
     * Types other than 0, 1, 4 and 5 match neither branch, so nothing opens. A null item is
     * ignored.
     */
    private void openItem(AllItem item) {
        if (item == null) {
            return;
        }
        // types 0, 1 and 5 open the detail page, type 4 plays a video
        if (item.type == 0
                || item.type == 1
                || item.type == 5) {
            DetailActivity.gotoDetail((Activity) hostContext,
                    item.isUgc,
                    item.type,
                    item.typeId);
        } else if (item.type == 4) {
            VideoPlayerActivity.gotoPlayVideo(hostContext,
                    item.videoMediaId,
                    item.title,
                    item.type,
                    item.typeId);
        }
    }

    private void openComment(AllItem item) {
        if (item == null) {
            return;
        }
        // The comment page takes type and typeId as strings, unlike the detail page, which takes
        // them as numbers.
        CommentActivity.gotoPage(hostContext,
                item.isUgc,
                String.valueOf(item.type),
                String.valueOf(item.typeId), item.title);
    }

    /**
     * Holds only the most recently tapped item while the debounce timer runs; supportRunnable
     * reads it.
     */
    AllItem pendingItem;

    private void scheduleSupport(AllItem item) {
        if (item == null || dataLogic == null) {
            return;
        }
        // When offline, only a toast is shown and nothing is scheduled, so pendingItem keeps its
        // previous value.
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(hostContext,
                    R.string.dG,
                    1);
        } else {
            pendingItem = item;
            // Removing before posting is what debounces. For example, taps on item A at 0 ms and
            // item B at 300 ms cancel A's post, and the runnable fires once at 700 ms with B.
            handler.removeCallbacks(supportRunnable);
            handler.postDelayed(supportRunnable, SUPPORT_DELAY_MS);
        }
    }

    private Runnable supportRunnable = new Runnable() {

        @Override
        public void run() {
            // The toast shows whenever an item is pending, but only an item not yet marked
            // supported is sent and then cleared.
            if (pendingItem != null) {
                UiUtils.showToast(hostContext,
                        R.string.dH,
                        2);
                if (!pendingItem.isSupported) {
                    sendSupport(pendingItem);
                    pendingItem = null;
                }
            }
        }
    };

    /**
     * Works in three steps. It stores a local flag keyed by nickname, isUgc, type and typeId
     * joined as text; for example, "bird", false, 1 and 42 give "birdfalse142". It then broadcasts
     * an "add" support update and finally sends the request asynchronously, with replies going to
     * dataReceivedListener.
     */
    final void sendSupport(AllItem item) {
        if (item == null) {
            return;
        }

        supportFlagManager.addSupported(userInfoManager.getNickName()
                + item.isUgc + item.type + item.typeId);
        Intent intent = new Intent("action_update_support");
        intent.putExtra("key_action", "add");
        intent.putExtra("key_type", String.valueOf(item.type));
        intent.putExtra("key_item_id", String.valueOf(item.typeId));
        // This controller's own supportStateReceiver also gets this broadcast and bumps the item's
        // count. The list therefore updates before the server replies.
        WBBroadcastManager.sendLocalBroadcast(intent);

        WbMsgSupportReq req = new WbMsgSupportReq();
        req.isUgc = item.isUgc;
        req.type = item.type;
        req.typeId = item.typeId;
        SupportHelper helper = new SupportHelper(req);
        helper.setListener(dataReceivedListener);
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestSupport", helper);
    }

    private BroadcastReceiver commentCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver may fire after dataLogic has been destroyed but while it is still
            // registered, hence the null check.
            if (dataLogic == null) {
                return;
            }

            String typeStr = intent.getStringExtra("key_type");
            String idStr = intent.getStringExtra("key_item_id");
            if (StringUtil.isBlank(typeStr)
                    || StringUtil.isBlank(idStr)) {
                return;
            }

            // Only items already loaded are patched; the matching is on typeId alone, and the type
            // extra is only checked for being non-blank.
            ArrayList<WBItem> items = dataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (WBItem item : items) {
                AllItem data = (AllItem) item.getData();
                // Long.valueOf throws on a non-numeric id. The loop increments only the first
                // match and then stops.
                if (data != null && data.typeId == Long.valueOf(idStr)) {
                    data.commentNumber++;
                    dataLogic.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver supportStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the comment receiver, this one also requires an adapter, since the update
            // path calls notifyDataSetChanged on it.
            if (dataLogic == null || dataLogic.getAdapter() == null) {
                return;
            }

            String typeStr = intent.getStringExtra("key_type");
            String idStr = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(typeStr)
                    || StringUtil.isBlank(idStr)) {
                return;
            }

            ArrayList<WBItem> items = dataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (WBItem item : items) {
                AllItem data = (AllItem) item.getData();
                // Matching needs both typeId and the type as text, such as "1". The loop stops at
                // the first match even when the action is not "add".
                if (data.typeId == Long.valueOf(idStr) && typeStr.equals(String.valueOf(data.type))) {
                    if ("add".equals(action)) {
                        // The isSupported guard stops a second "add" for the same item from
                        // counting twice. For example, supportNumber 5 becomes 6 once and then
                        // stays 6.
                        if (!data.isSupported) {
                            ++data.supportNumber;
                            data.isSupported = true;
                        }
                        dataLogic.getAdapter().notifyDataSetChanged();
                    }
                    break;
                }
            }

        }
    };

    /**
     * Used as the page name in every tracking event. It is null until setPageTag is called.
     */
    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * Ignores the what and state codes. It returns early when there is no host context or the
     * arguments are empty. Otherwise it posts to the handler, where only a WbMsgAwardDO in the
     * first argument shows an award popup and anything else is dropped.
     */
    private OnDataReceivedListener dataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int what,
                                   int state,
                                   final Object... arg) {
            if (hostContext == null || arg == null || arg.length <= 0) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Object data = arg[0];
                    if (data instanceof WbMsgAwardDO) {
                        WbMsgAwardDO dto = (WbMsgAwardDO) data;
                        AwardRemindManager popupManager = new AwardRemindManager();
                        popupManager.showAwardRemind(hostContext,
                                dto);
                    }

                }
            });
        }
    };
}
