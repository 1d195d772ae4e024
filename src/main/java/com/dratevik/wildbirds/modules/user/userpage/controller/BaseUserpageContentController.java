/*
 * Shows a user's content items in a two-column list and turns taps on them into detail, comment,
 * like and delete actions. The constructor builds the adapter and a paged WBListDataLogic fed by
 * the subclass's getBusiness(), binds them to the inherited list view, loads cached pages and
 * registers four local broadcast receivers, which onDestroy unregisters. Item actions arrive as
 * messages 1001 to 1004 in processMessageDelegate; a like goes through a 400 ms delayed runnable,
 * then a local broadcast and an async request. The receivers patch counts and flags in place on
 * the BaseItem inside each listed ContentUIItem and ask the adapter to redraw, so changes made on
 * other screens show here without reloading.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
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
import com.dratevik.wildbirds.modules.user.userpage.api.DelUgcItemHelper;
import com.dratevik.wildbirds.modules.user.userpage.api.UserContentBusiness;
import com.dratevik.wildbirds.modules.user.userpage.api.WbMsgDelUgcItemReq;
import com.dratevik.wildbirds.modules.user.userpage.view.UserpageContentAdapter;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;

/**
 * Subclasses choose the data source through getBusiness() and may turn on delete icons by
 * overriding isShowDelIcon(). Clicks on list rows do nothing, because onItemClick is empty; item
 * actions come through processMessageDelegate instead.
 */
public abstract class BaseUserpageContentController extends BaseUserpageListViewController implements AdapterView.OnItemClickListener{
    /**
     * Holds the loaded pages of WBItem rows. Each row's data is cast to ContentUIItem throughout
     * this class, so the business logic must produce only ContentUIItem data.
     */
    protected WBListDataLogic mListDataLogic;
    protected UserpageContentAdapter mAdapter;
    protected String mUserName;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;
    /**
     * Page name used for statistics, filled lazily by getPageName.
     */
    private String mPageName;

    /**
     * Returns the cached name when it is not blank. Otherwise it reads "page_name" from the parent
     * controller's model and caches it. If the parent or its model is missing, or the value is
     * blank, it returns null or blank and repeats the lookup on the next call.
     */
    public String getPageName(){
        if(!StringUtil.isBlank(mPageName)){
            return mPageName;
        }else{

            IController parent = getParentController();
            if(parent != null){
                IModel model = parent.getModel();
                if(model != null){
                    mPageName = (String)model.get("page_name");
                }
            }

            return mPageName;
        }
    }

    /**
     * The parent constructor runs first and must leave mUserpageListView ready. This class's field
     * initializers (the runnable, the data listener and the receivers) have already run when the
     * body below starts, so the receivers registered at the end are never null.
     */
    public BaseUserpageContentController(Context baseContext, String userName) {
        super(baseContext);
        mUserName = userName;

        // Both managers come from a registry keyed by name and are cast without checks;
        // requestAddSupport depends on both of them.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getProxy("support_flag");
        mAdapter = new UserpageContentAdapter(mContext, R.layout.dI);
        mAdapter.setColumnCount(2);
        mAdapter.setController(this);
        // isShowDelIcon() and getBusiness() are overridable calls made from this constructor. They
        // run before any subclass field initializer or constructor body, so an override must not
        // rely on subclass state.
        mAdapter.setShowDelIcon(isShowDelIcon());
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(getBusiness());

        // Each page request asks for 20 items.
        int pageSize = 20;

        mListDataLogic.setPageSize(pageSize);

        // The first click handler retries loading through reload, and the second opens the system
        // wireless settings; DefaultStateListener decides which one the loading view offers.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(mUserpageListView.mDataLoadingView, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mListDataLogic != null) {
                    mListDataLogic.reload();
                }
            }
        }, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NetWorkUtils.openWirelessSettings();
            }
        });

        // Binding must come after the adapter and paging are configured and before loadCache, so
        // cached rows reach an adapter that is already attached. Pull-to-refresh is turned off,
        // and row clicks go to this class.
        mUserpageListView.mInnerListView.bindDataLogic(mAdapter, mListDataLogic, listener);
        mUserpageListView.mInnerListView.enableDownRefresh(false);
        mUserpageListView.mInnerListView.setOnItemClickListener(this);
        mListDataLogic.loadCache();

        // These receivers stay registered until onDestroy, so a controller that is never destroyed
        // keeps receiving these local broadcasts.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));
        WBBroadcastManager.registerLocalReceiver(mUpdateFavoritesReceiver, new IntentFilter("action_update_favorites"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));
    }

    /**
     * Supplies the paging source for this list. It is called once, from the constructor, before
     * any subclass fields are set.
     */
    protected abstract UserContentBusiness getBusiness();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters every receiver the constructor registered, then releases the data logic.
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateFavoritesReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);

        if(mListDataLogic != null){
            mListDataLogic.destroy();
        }
    }

    protected boolean isShowDelIcon(){
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    protected boolean processMessageDelegate(int messageId, Object... args) {
        // Each message here expects args[0] to be a ContentUIItem and args[1] an Integer position.
        // The position is unboxed, so a missing or null second argument throws, even though no
        // handler uses it. Unknown ids go to the parent controller, and its return value is passed
        // through.
        boolean handled = false;

        switch (messageId) {
            case 1001: {
                ContentUIItem item = (ContentUIItem) args[0];
                int position = (Integer) args[1];

                gotoDetail(item);
                handled = true;
                break;
            }
            case 1002: {
                ContentUIItem item = (ContentUIItem) args[0];
                int position = (Integer) args[1];

                gotoComment(item);
                handled = true;
                break;
            }

            case 1003: {
                ContentUIItem item = (ContentUIItem) args[0];
                int position = (Integer) args[1];

                support(item);
                handled = true;
                break;
            }
            case 1004:{
                ContentUIItem item = (ContentUIItem) args[0];
                int position = (Integer) args[1];

                // The delete event is tracked when the icon is tapped, before the user confirms,
                // so cancelled deletions are counted too.
                StaUtils.trackPageEvent(getPageName(), "del");
                delItem(item);

                handled = true;
                break;
            }
            default:
                handled = super.processMessageDelegate(messageId, args);
                break;
        }

        return handled;
    }

    /**
     * Only goods items (type 0) can be deleted; other types, or a missing goodsItem, do nothing.
     * On confirm, the server call is sent without a listener, and the row is removed locally at
     * once without waiting for a result.
     */
    private void delItem(final ContentUIItem item){
        if(item != null && item.type == 0 && item.goodsItem != null){
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage("确定要删除吗？")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WbMsgDelUgcItemReq req = new WbMsgDelUgcItemReq();
                    // The request carries only the goods uuid.
                    req.str = item.goodsItem.uuid;
                    DelUgcItemHelper helper = new DelUgcItemHelper(req);
                    new ApiHandler().sendAsync("DelUgcItemHelper", helper);

                    // Finds the first row whose goods uuid matches and removes it, skipping rows
                    // without a goodsItem. The break right after remove stops the for-each before
                    // it advances over the modified list, which would otherwise throw
                    // ConcurrentModificationException.
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    for(WBItem liteItem : list){
                        ContentUIItem cameraViHeaderItem = (ContentUIItem)liteItem.getData();
                        if(cameraViHeaderItem.goodsItem != null && item.goodsItem.uuid.equals(cameraViHeaderItem.goodsItem.uuid)){
                            list.remove(liteItem);
                            break;
                        }
                    }

                    // mAdapter is the adapter bound to mListDataLogic in the constructor, so this
                    // redraws the list without the removed row.
                    mAdapter.notifyDataSetChanged();
                }
            });

            CustomDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Maps the item type to its payload: 0 uses goodsItem, 1 uses informationItem and 7 uses
     * kolItem. Any other type, or a null payload, opens nothing. For example, type 1 with a
     * non-null informationItem opens the detail page of that information item.
     */
    private void gotoDetail(ContentUIItem item) {

        if (item != null) {

            BaseItem baseItem = null;
            if (item.type == 0) {
                baseItem = item.goodsItem;
            } else if (item.type == 1) {
                baseItem = item.informationItem;
            } else if (item.type == 7) {
                baseItem = item.kolItem;
            }

            if (baseItem != null) {
                DetailActivity.gotoDetail(mContext, baseItem);
            }
        }
    }

    /**
     * Uses the same type mapping as gotoDetail. The comment page receives the item's isUgc flag,
     * its type and typeId as strings, and its title.
     */
    private void gotoComment(ContentUIItem item) {
        if (item != null) {
            BaseItem baseItem = null;
            if (item.type == 0) {
                baseItem = item.goodsItem;
            } else if (item.type == 1) {
                baseItem = item.informationItem;
            } else if (item.type == 7) {
                baseItem = item.kolItem;
            }
            if (baseItem != null) {
                CommentActivity.gotoPage(mContext, baseItem.isUgc, String.valueOf(baseItem.type), String.valueOf(baseItem.typeId), baseItem.title);
            }
        }
    }

    /**
     * Runs 400 ms after the last tap. It shows the toast whenever an item is pending, but it sends
     * the request and clears mNeedSupportItem only for an item not yet supported. An item already
     * supported stays pending until a later tap replaces it.
     */
    private Runnable mSupportRunnable = new Runnable(){

        public void run(){
            if (mNeedSupportItem != null) {
                UiUtils.showToast(mContext, R.string.dH, UiUtils.TOAST_SUCCESS);

                if(!mNeedSupportItem.isSupported){
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }

    };

    /**
     * The item waiting for the delayed like. Each tap overwrites it, so the runnable acts only on
     * the last item tapped.
     */
    BaseItem mNeedSupportItem;
    /**
     * With no network connection, it shows a failure toast and schedules nothing. Otherwise it
     * picks the payload with the same type mapping as gotoDetail and schedules mSupportRunnable.
     * An unknown type or a null payload leaves any earlier pending like as it was.
     */
    private void support(ContentUIItem item) {
        if (item != null && mListDataLogic != null) {
            Context context = WBApplication.getAppContext();
            if (!NetWorkUtils.isNetworkConnected(context)) {
                UiUtils.showToast(mContext, R.string.dG, UiUtils.TOAST_FAIL);
            } else {
                BaseItem baseItem = null;
                if (item.type == 0) {
                    baseItem = item.goodsItem;
                } else if (item.type == 1) {
                    baseItem = item.informationItem;
                } else if (item.type == 7) {
                    baseItem = item.kolItem;
                }

                if (baseItem != null) {
                    mNeedSupportItem = baseItem;
                    // debounce repeated taps: only the last one within 400 ms is sent
                    mHandler.removeCallbacks(mSupportRunnable);
                    mHandler.postDelayed(mSupportRunnable, 400);
                }
            }
        }
    }

    /**
     * Marks the item supported in three steps, in this order: the local flag store, a local
     * "action_update_support" broadcast, then the server request. The broadcast reaches this
     * controller's own mUpdateSupportReceiver as well as other screens, and that is how this
     * list's count goes up; nothing here changes the item directly.
     */
    final void requestAddSupport(BaseItem item){
        if(item != null){
            // The flag key is the user's nickname followed by isUgc, type and typeId, joined with
            // no separator. For example, nickname "bird", type 0 and typeId 42 give "bird" + isUgc
            // + "042".
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + item.isUgc + item.type + item.typeId);

            Intent intent = new Intent("action_update_support");
            // key_type and key_item_id are sent as strings. The receivers parse the id back with
            // Long.valueOf and compare the type as a string.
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

    /**
     * Ignores errCode and the request id; only a WbMsgAwardDO in args[0] has any effect. The award
     * reminder is shown inside a runnable posted to mHandler, so that UI work runs on the
     * handler's thread whichever thread delivers the reply.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int requestId, int errCode, final Object... args) {
            if (mContext == null || args == null || args.length <= 0) {
                return;
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Object obj = args[0];

                    if (obj instanceof WbMsgAwardDO) {
                        WbMsgAwardDO wbMsgAwardDO = (WbMsgAwardDO) obj;
                        AwardRemindManager manager = new AwardRemindManager();
                        manager.showAwardRemind(mContext, wbMsgAwardDO);
                    }
                }
            });
        }
    };

    /**
     * Adds one to commentNumber on the first listed item whose typeId equals key_item_id. It
     * matches by id only: key_type is checked for blankness but never compared. key_item_id must
     * parse as a long, or Long.valueOf throws. Example: key_item_id "42" and a goods item with
     * typeId 42 and 5 comments gives 6 comments, and the scan stops there.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mListDataLogic != null){
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                if(!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)){
                    ArrayList<WBItem> list = mListDataLogic.getItems();
                    if(list != null && !list.isEmpty()){
                        for(WBItem liteItem : list){
                            ContentUIItem cameraViHeaderItem = (ContentUIItem)liteItem.getData();

                            BaseItem baseItem = null;
                            if(cameraViHeaderItem.type == 0){
                                baseItem = cameraViHeaderItem.goodsItem;
                            }else if(cameraViHeaderItem.type == 1){
                                baseItem = cameraViHeaderItem.informationItem;
                            }else if(cameraViHeaderItem.type == 7){
                                baseItem = cameraViHeaderItem.kolItem;
                            }

                            // The row is marked dirty so its view is rebuilt rather than reused,
                            // then the whole list is notified.
                            if(baseItem != null && baseItem.typeId == Long.valueOf(itemId)){
                                ++baseItem.commentNumber;

                                //强制重绘
                                liteItem.setDirty(true);

                                mListDataLogic.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }};

        /**
         * Matches both typeId and type, so when a goods item and an information item share an id,
         * only the one of the sent type is updated. Only the "add" action changes anything. It
         * raises supportNumber and sets isSupported just once, so a repeated add leaves the count
         * as it is but still notifies the adapter. Any other action stops at the first match with
         * no change.
         */
        private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                if(mListDataLogic != null && mListDataLogic.getAdapter() != null){
                    String type = intent.getStringExtra("key_type");
                    String itemId = intent.getStringExtra("key_item_id");
                    String action = intent.getStringExtra("key_action");
                    if(!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)){
                        ArrayList<WBItem> list = mListDataLogic.getItems();
                        if(list != null && !list.isEmpty()){
                            for(WBItem liteItem : list){
                                ContentUIItem cameraViHeaderItem = (ContentUIItem)liteItem.getData();

                                BaseItem baseItem = null;
                                if(cameraViHeaderItem.type == 0){
                                    baseItem = cameraViHeaderItem.goodsItem;
                                }else if(cameraViHeaderItem.type == 1){
                                    baseItem = cameraViHeaderItem.informationItem;
                                }else if(cameraViHeaderItem.type == 7){
                                    baseItem = cameraViHeaderItem.kolItem;
                                }

                                // The type is compared in string form; for example, key_type "0"
                                // matches baseItem.type 0.
                                if(baseItem != null && baseItem.typeId == Long.valueOf(itemId) && type.equals(String.valueOf(baseItem.type))){
                                    if("add".equals(action)){
                                        if(!baseItem.isSupported){
                                            ++baseItem.supportNumber;
                                            baseItem.isSupported = true;

                                            //强制重绘
                                            liteItem.setDirty(true);
                                        }

                                        mListDataLogic.getAdapter().notifyDataSetChanged();
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }};

            /**
             * Matches by typeId only, like the comment receiver, and stops at the first match.
             * "add" sets isCollected and "remove" clears it, each followed by a redraw; any other
             * action ends the scan and leaves the item unchanged.
             */
            private BroadcastReceiver mUpdateFavoritesReceiver = new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {
                    if(mListDataLogic != null){
                        String type = intent.getStringExtra("key_type");
                        String itemId = intent.getStringExtra("key_item_id");
                        String action = intent.getStringExtra("key_action");
                        if(!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)){
                            ArrayList<WBItem> list = mListDataLogic.getItems();
                            if(list != null && !list.isEmpty()){
                                for(WBItem liteItem : list){
                                    ContentUIItem cameraViHeaderItem = (ContentUIItem)liteItem.getData();

                                    BaseItem baseItem = null;
                                    if(cameraViHeaderItem.type == 0){
                                        baseItem = cameraViHeaderItem.goodsItem;
                                    }else if(cameraViHeaderItem.type == 1){
                                        baseItem = cameraViHeaderItem.informationItem;
                                    }else if(cameraViHeaderItem.type == 7){
                                        baseItem = cameraViHeaderItem.kolItem;
                                    }

                                    if(baseItem != null && baseItem.typeId == Long.valueOf(itemId)){
                                        if("add".equals(action)){
                                            baseItem.isCollected = true;
                                            //强制重绘
                                            liteItem.setDirty(true);

                                            mListDataLogic.getAdapter().notifyDataSetChanged();
                                        }else if("remove".equals(action)){
                                            baseItem.isCollected = false;
                                            //强制重绘
                                            liteItem.setDirty(true);

                                            mListDataLogic.getAdapter().notifyDataSetChanged();
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }};

                /**
                 * Unlike the other receivers, this one updates every listed item whose userName
                 * equals key_username, not just the first, since one author can own several rows.
                 * "add" sets isAttention to 1 and "cancel" sets it to 0. Rows are not marked
                 * dirty, and the adapter is notified once after the loop, even when no row
                 * matched.
                 */
                private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver(){

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(mListDataLogic != null){
                            String username = intent.getStringExtra("key_username");
                            String action = intent.getStringExtra("key_action");
                            if(!StringUtil.isBlank(username) && !StringUtil.isBlank(action)){
                                ArrayList<WBItem> list = mListDataLogic.getItems();
                                if(list != null && !list.isEmpty()){
                                    for(WBItem liteItem : list){
                                        ContentUIItem cameraViHeaderItem = (ContentUIItem)liteItem.getData();

                                        // Type 7 reads kolItem. Every other type except 0 reads
                                        // informationItem.
                                        BaseItem baseItem = null;
                                        if(cameraViHeaderItem.type == 0){
                                            baseItem = cameraViHeaderItem.goodsItem;
                                        }else if(cameraViHeaderItem.type == 7){
                                            baseItem = cameraViHeaderItem.kolItem;
                                        }else{
                                            baseItem = cameraViHeaderItem.informationItem;
                                        }

                                        if(baseItem != null && username.equals(baseItem.userName)){
                                            if("add".equals(action)){
                                                baseItem.isAttention = 1;
                                            }else if("cancel".equals(action)){
                                                baseItem.isAttention = 0;
                                            }
                                        }
                                    }

                                    mListDataLogic.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }};
}
