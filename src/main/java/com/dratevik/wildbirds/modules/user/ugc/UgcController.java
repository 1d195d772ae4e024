/*
 * Shows one two-column list of user-posted content and handles "support" taps on its items. The
 * list is loaded through WBListDataLogic, which gets its data from UgcBusiness and shows it in
 * UgcBiserialAdapter. A tap arrives as message 1003 and is logged for statistics. scheduleSupport
 * then debounces it on the shared handler, and sendSupportRequest stores a local flag, broadcasts
 * the change and sends the request. Two local broadcast receivers keep the attention and support
 * fields of the loaded items current across all controllers. The constructor registers those
 * receivers, so onDestroy must be called to unregister them and to stop the data logic and the
 * handler.
 */
package com.dratevik.wildbirds.modules.user.ugc;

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
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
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
 * 发布内容
 */
public class UgcController extends BaseController{
    /**
     * Debounce window for support taps. Any tap within this delay replaces the earlier one. For
     * example, a tap on A at 0 ms and on B at 200 ms sends only B, at 600 ms.
     */
    private static final int SUPPORT_DELAY_MS = 400;
    /**
     * 内容列表View
     */
    private WBListView listView;
    /**
     * 内容Adapter
     */
    private UgcBiserialAdapter adapter;
    /**
     * 状态View，主要告知用户是在加载还是没有数据请刷新还是网络不畅请检查网络
     */
    private DataLoadingView loadingView;
    /**
     * Controller对应的View
     */
    private View contentView;
    /**
     * 加载Data的逻辑
     */
    WBListDataLogic dataLogic;
    /**
     * 处理加载及提供数据的业务逻辑
     */
    private UgcBusiness business;
    /**
     * Both services are looked up by key once per controller. The nickname from userInfoManager
     * becomes part of the stored support flag key.
     */
    private UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    private SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");

    /**
     * Item waiting for the debounce timer. scheduleSupport sets it, and pendingSupportTask clears
     * it once the request is sent.
     */
    BaseItem pendingItem;
    private Runnable pendingSupportTask = new Runnable() {
        @Override
        public void run() {
            // The success toast is shown whenever an item is pending, but the request and the
            // clearing happen only when the item is not yet supported.
            if (pendingItem != null){
                UiUtils.showToast(mContext, R.string.dH, UiUtils.TOAST_SUCCESS);
                if (!pendingItem.isSupported){
                    sendSupportRequest(pendingItem);
                    pendingItem = null;
                }
            }
        }
    };

    /**
     * 监听关注变化
     **/
    private BroadcastReceiver attentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataLogic == null){
                return;
            }
            // The action_attention broadcast names a user and "add" or "cancel". Every loaded item
            // by that user is updated, because one author can have several items in the list.
            String username = intent.getStringExtra("key_username");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(username) || StringUtil.isBlank(action)){
                return;
            }
            ArrayList<WBItem> adapterItems = dataLogic.getItems();
            if (adapterItems != null && !adapterItems.isEmpty()) {
                for (WBItem item : adapterItems) {
                    // This cast requires every list entry to carry a GoodsItem.
                    GoodsItem data = (GoodsItem) item.getData();
                    if (data != null && username.equals(data.userName)) {
                        if ("add".equals(action)){
                            data.isAttention = 1;
                        } else if ("cancel".equals(action)){
                            data.isAttention = 0;
                        }
                    }
                }
                // A single notify after the loop redraws all changed rows at once. It also runs
                // when no item matched.
                dataLogic.getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * 监听点赞变化
     */
    private BroadcastReceiver supportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataLogic == null || dataLogic.getAdapter() == null){
                return;
            }
            // The action_update_support broadcast comes from sendSupportRequest of any controller,
            // including this one. An item is matched only when both its type and its typeId agree.
            String type = intent.getStringExtra("key_type");
            String typeId = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)){
                return;
            }
            ArrayList<WBItem> adapterItems = dataLogic.getItems();
            if (adapterItems != null && !adapterItems.isEmpty()) {
                for (WBItem item : adapterItems) {
                    GoodsItem data = (GoodsItem) item.getData();
                    // Items are matched on both type and typeId. key_item_id must be numeric text,
                    // since it is parsed with Long.valueOf.
                    if (data.typeId == Long.valueOf(typeId).longValue() && type.equals(String.valueOf(data.type))){
                        if ("add".equals(action)){
                            // The isSupported guard makes a repeated "add" for the same item leave
                            // the count unchanged. Without it, each controller's broadcast would
                            // add one more.
                            if (!data.isSupported){
                                data.supportNumber++;
                                data.isSupported = true;
                            }
                            dataLogic.getAdapter().notifyDataSetChanged();
                        }
                        // The loop stops at the first matching item, so at most one item per list
                        // is updated. Actions other than "add" end it without any change.
                        return;
                    }
                }
            }
        }
    };

    private OnDataReceivedListener supportListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int action, int errCode, final Object... args) {
            if (mContext == null){
                return;
            }

            // Only args[0] is checked, and only a WbMsgAwardDO result leads to the award reminder.
            // The reminder is posted to the handler so that it runs on the handler's looper, not
            // on the callback's thread.
            if (args != null && args.length > 0){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object obj = args[0];
                        if (obj instanceof WbMsgAwardDO){
                            WbMsgAwardDO item = (WbMsgAwardDO) obj;
                            new AwardRemindManager().showAwardRemind(mContext, item);
                        }
                    }
                });
            }
        }
    };

    /**
     * One handler is shared by the debounce task, the delayed pull-to-refresh reload and the award
     * reminder. All three stop when onDestroy destroys it.
     */
    SafeHandler handler = new SafeHandler();
    /**
     * Statistics page name for support events. UgcFragment sets it per tab.
     */
    private String pageName;

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    private String getPageName(){
        return this.pageName;
    }

    public UgcController(Context context, int businessType) {
        // The receivers are registered before any view exists. The adapter, business and dataLogic
        // must be built before initView, because initView binds them to the list.
        super(context);
        //注册广播
        WBBroadcastManager.registerLocalReceiver(attentionReceiver, new IntentFilter("action_attention"));
        WBBroadcastManager.registerLocalReceiver(supportReceiver, new IntentFilter("action_update_support"));

        adapter = new UgcBiserialAdapter(mContext);
        adapter.setController(this);
        adapter.setColumnCount(2);

        business = new UgcBusiness(businessType);
        dataLogic = new WBListDataLogic();
        dataLogic.setListLogic(business);
        // Each load asks for 20 items.
        dataLogic.setPageSize(20);

        this.initView();
    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.dB, null);
        //初始化引导/加载数据view
        loadingView = (DataLoadingView) contentView.findViewById(R.id.cf);
        //默认的state listener
        WBListDataLogic.DefaultStateListener defaultStateListener = new WBListDataLogic.DefaultStateListener(loadingView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataLogic != null){
                    dataLogic.reload();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetWorkUtils.openWirelessSettings();
            }
        });
        //初始化Data view
        listView = (WBListView) contentView.findViewById(R.id.hW);
        listView.bindDataLogic(adapter, dataLogic, defaultStateListener);
        //下滑启用刷新
        listView.enableDownRefresh(true);
        //设置下滑刷新view
        listView.setPullDownHeadView(contentView.findViewById(R.id.hN));
        //设置下滑刷新的回调
        listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload runs 350 ms after the pull gesture, through the shared handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataLogic.reload();
                    }
                },350L);
            }
        });
        //先加载local 缓存数据
        dataLogic.loadCache();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册广播
        WBBroadcastManager.unregisterLocalReceiver(attentionReceiver);
        // Both receivers must be unregistered here, because the broadcast manager keeps them
        // registered until then.
        WBBroadcastManager.unregisterLocalReceiver(supportReceiver);

        if (dataLogic != null){
            dataLogic.destroy();
        }

        if (handler != null){
            handler.destroy();
        }
    }

    @Override
    protected boolean processMessageDelegate(int msg, Object... param) {
        switch (msg){
            // Message 1003 is a support tap. param[0] is the ContentUIItem, param[1] the row and
            // param[2] the column within the row.
            case 1003:
                ContentUIItem contentItem = (ContentUIItem) param[0];
                BaseItem item = null;
                //根据contentItem的内容item内的ugc项
                if (contentItem.type == 0){
                    item = contentItem.goodsItem;
                } else if (contentItem.type == 4){
                    item = contentItem.videoItem;
                }
                if (item == null){
                    return true;
                }

                int groupPosition = (Integer) param[1];
                int index = (Integer) param[2];
                Map<String, String> params = new HashMap<String, String>();
                //这里是为了统计方便，把index 计算成绝对位置，方便统计时查看
                params.put("index", String.valueOf(index + groupPosition*2));
                params.put("isUgc", String.valueOf(item.isUgc));
                params.put("type", String.valueOf(item.type));
                params.put("typeId", String.valueOf(item.typeId));
                params.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", params);

                //延迟发送点赞请求
                scheduleSupport(item);
                return true;
        }

        // Every message other than 1003 goes to the base class.
        return super.processMessageDelegate(msg, param);
    }

    private void scheduleSupport(BaseItem item){
        if (item == null || dataLogic == null){
            return;
        }
        //判断网络状况
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())){
            UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
            return;
        }

        pendingItem = item;
        // Removing the waiting task before posting it again restarts the delay and keeps only the
        // latest item.
        handler.removeCallbacks(pendingSupportTask);
        handler.postDelayed(pendingSupportTask, SUPPORT_DELAY_MS);
    }

    final void sendSupportRequest(BaseItem item){
        if (item == null){
            return;
        }

        //先把数据插到本地
        supportFlagManager.addSupported(userInfoManager.getNickName() + item.isUgc + item.type + item.typeId);

        //发送广播，更新点赞数量
        Intent intent = new Intent("action_update_support");
        intent.putExtra("key_action", "add");
        intent.putExtra("key_type", String.valueOf(item.type));
        intent.putExtra("key_item_id", String.valueOf(item.typeId));
        WBBroadcastManager.sendLocalBroadcast(intent);

        //发送请求
        WbMsgSupportReq wbMsgSupportReq = new WbMsgSupportReq();
        wbMsgSupportReq.isUgc = item.isUgc;
        wbMsgSupportReq.type = item.type;
        wbMsgSupportReq.typeId = item.typeId;
        SupportHelper supportHelper = new SupportHelper(wbMsgSupportReq);
        supportHelper.setListener(supportListener);
        // The request is sent asynchronously, and its reply reaches supportListener.
        new ApiHandler().sendAsync("requestSupport", supportHelper);
    }
}
