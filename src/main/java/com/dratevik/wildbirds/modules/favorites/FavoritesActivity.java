/*
 * Shows the signed-in user's favorites in a pull-to-refresh list backed by FavoritesBusiness
 * through WBListDataLogic, loading cached data first and reloading on pull or after a successful
 * login. Tapping a row logs the click and opens its detail page; a long press opens a menu whose
 * choice deletes the item locally, asks the server to delete it, clears its favorite flag and
 * broadcasts the removal. Three local broadcast receivers, registered in onCreate and unregistered
 * in onDestroy, react to login results, follow changes and support changes. A user who is not
 * logged in is sent to login when the page opens.
 */
package com.dratevik.wildbirds.modules.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.favorites.DelFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgDelFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Sends the delete request asynchronously; it is created near the end of onCreate, and only
     * the menu handler uses it.
     */
    ApiHandler mApiHandler;

    private WBListView mListView;
    private FavoritesAdapter mAdapter;
    private DataLoadingView mDataLoadingView;
    private FavoritesBusiness mBusiness;
    private CustomListDialog mCustomListDialog;

    @Override
    protected String getPageName() {
        return "Page_Favorite";
    }

    /**
     * logic for list (list data, load cache data, reload and so on).
     */
    WBListDataLogic mListDataLogic;

    /**
     * handler for posting delayed tasks.
     */
    SafeHandler mHandler;

    /**
     * Looked up from the service registry in onCreate; its nickname forms part of the favorite
     * flag key.
     */
    UserInfoManager mUserInfoManager;

    /**
     * Holds per-user favorite flags; an entry is dropped here when an item is deleted from this
     * page.
     */
    FavoritesFlagManager mFavoritesFlagManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aK);
        initTitlebar();

        // Created before the pull-to-refresh listener that posts the delayed reload to it.
        mHandler = new SafeHandler();

        // All three receivers are local broadcasts and are unregistered together in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mLoginBroadcastReceiver, new IntentFilter("action_login"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver, new IntentFilter("action_update_support"));

        mBusiness = new FavoritesBusiness();
        // The business object supplies list data to mListDataLogic and reports request results to
        // mOnDataReceivedListener.
        mBusiness.setListener(mOnDataReceivedListener);

        mAdapter = new FavoritesAdapter(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);

        mListView = (WBListView) findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        final WBListDataLogic.DefaultStateListener stateListener =
                new WBListDataLogic.DefaultStateListener(mDataLoadingView, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetWorkUtils.openWirelessSettings();
                    }
                });
        mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload runs 350 ms after onRefresh fires rather than immediately.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });

        // Cached data is loaded before the login check below, so it is requested for whoever the
        // current user is.
        mListDataLogic.loadCache();
        mCustomListDialog = new CustomListDialog(this);
        // Long-press menu items come from a string array resource; the chosen row is passed in
        // through setPosition in onItemLongClick.
        String[] menuItemStrings = getResources().getStringArray(R.array.e);
        mCustomListDialog.setItems(menuItemStrings);
        mCustomListDialog.setOnItemClickedListener(mOnItemClickedListener);

        mApiHandler = new ApiHandler();

        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");

        // Login is started without finishing this page; the later login broadcast either reloads
        // the list or closes the page.
        if (!mUserInfoManager.isLoggedIn()) {
            LoginEntry.startLogin(this);
        }

        mFavoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory.getBaseProxy().getService("favorite_flag");
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("\u6536\u85cf\u7684\u88c5\u5907");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.oN).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WBBroadcastManager.unregisterLocalReceiver(mLoginBroadcastReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);

        // The data logic is destroyed after the receivers are removed, so no later broadcast
        // reaches it.
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.oN:
                if (mListView != null) {
                    mListView.backToTop();
                }
                break;
        }
    }

    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("action");
            // Any action other than "login_success", including a missing extra, closes the page.
            final boolean bSuccess = "login_success".equals(action);
            if (bSuccess) {
                // 重新加载数据到UI
                if (mListDataLogic != null) {
                    mListDataLogic.reload();
                }
            } else {
                finish();
            }
        }
    };

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int userData, final int requestId, Object... params) {
            // Only failures with userData -1 for request ids -1150 and -1151 produce feedback;
            // other results are ignored. The toast goes through runOnUiThread so it runs on the
            // main thread whatever thread delivers the callback.
            if (userData == -1) {
                switch (requestId) {
                    case -1151:
                    case -1150:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(FavoritesActivity.this, R.string.Y, Toast.LENGTH_LONG);
                            }
                        });
                        break;
                }
            }
        }
    };

    private CustomListDialog.OnItemClickedListener mOnItemClickedListener = new CustomListDialog.OnItemClickedListener() {
        @Override
        public void onItemClicked(int position, int which, Object object) {
            if (mListDataLogic == null) {
                return;
            }
            // The position is already a data index, since the long press subtracted one; indices
            // at or beyond the count are ignored.
            if (position >= mListDataLogic.getCount()) {
                return;
            }
            WBItem wbItem = mListDataLogic.getItem(position);
            if (wbItem == null) {
                return;
            }
            // Without network the delete is refused before anything changes, so the list, flags
            // and server request stay together.
            if (!NetWorkUtils.isNetworkAvailable(WBApplication.getAppContext())) {
                UiUtils.showToast(FavoritesActivity.this, R.string.dG, Toast.LENGTH_LONG);
                return;
            }
            Object data = wbItem.getData();
            if (data == null) {
                return;
            }
            if (!(data instanceof FavoritesItem)) {
                return;
            }
            FavoritesItem item = (FavoritesItem) data;

            WbMsgDelFavoritesItemReq message = new WbMsgDelFavoritesItemReq();
            message.isUgc = item.isUgc;
            message.type = item.type;
            message.typeId = item.typeId;
            // The request is sent without waiting for its result; the row is removed locally
            // straight away.
            mApiHandler.sendAsync("requestDeleteFavoritesItem", new DelFavoritesItemHelper(message));

            // delete item
            mListDataLogic.removeItem(wbItem);
            // Notifies the adapter held by the data logic so the removed row disappears at once.
            mListDataLogic.getAdapter().notifyDataSetChanged();
            // The flag key concatenates nickname, isUgc, type and typeId with no separator, e.g.
            // nickname "ann", false, 2 and 15 give "annfalse215".
            mFavoritesFlagManager.removeFavorite(mUserInfoManager.getNickName() +
                    item.isUgc + item.type + item.typeId);

            Map<String, String> pams = new HashMap<String, String>();
            pams.put("index", String.valueOf(position));
            pams.put("type", String.valueOf(item.type));
            pams.put("typeId", String.valueOf(item.typeId));
            pams.put("title", item.title);
            StaUtils.trackPageEventWithParams(FavoritesActivity.this.getPageName(), "delete", pams);

            // 发送通知
            Intent broadcastIntent = new Intent("action_update_favorites");
            // Listeners for "action_update_favorites" receive the removal with type and id as
            // strings.
            broadcastIntent.putExtra("key_action", "remove");
            broadcastIntent.putExtra("key_type", String.valueOf(item.type));
            broadcastIntent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(broadcastIntent);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic == null) {
            return;
        }
        // List positions are offset by one from data indices, the same offset onItemLongClick
        // applies.
        int realPosition = position - 1;
        if (realPosition >= mListDataLogic.getCount()) {
            return;
        }
        WBItem wbItem = mListDataLogic.getItem(realPosition);
        if (wbItem == null) {
            return;
        }
        FavoritesItem item = (FavoritesItem) wbItem.getData();

        Map<String, String> pams = new HashMap<String, String>();
        pams.put("index", String.valueOf(realPosition));
        pams.put("type", String.valueOf(item.type));
        pams.put("typeId", String.valueOf(item.typeId));
        // Tracking sends index, type, id and title, the same keys the delete event uses.
        pams.put("title", item.title);
        StaUtils.trackPageEventWithParams(this.getPageName(), "itemClick", pams);

        DetailActivity.gotoDetail(this, item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic != null) {
            mCustomListDialog
                    .setPosition(position - 1)
                    .show();
        }
        // Returning true consumes the long press so a normal item click does not also fire.
        return true;
    }

    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }
            String userName = intent.getStringExtra("key_username");
            String action = intent.getStringExtra("key_action");
            // Both extras are required; a blank name or action leaves the list unchanged.
            if (StringUtil.isBlank(userName) ||
                    StringUtil.isBlank(action)) {
                return;
            }
            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            // Every row whose author matches is updated, not just the first; any action other than
            // "add" or "cancel" leaves the flags as they were.
            for (WBItem item : items) {
                BaseItem baseItem = (BaseItem) item.getData();
                if (baseItem == null) {
                    continue;
                }
                if (!userName.equals(baseItem.userName)) {
                    continue;
                }
                if ("add".equals(action)) {
                    baseItem.isAttention = 1;
                } else if ("cancel".equals(action)) {
                    baseItem.isAttention = 0;
                }
            }
            // The adapter is refreshed once after the loop, even when nothing matched.
            mListDataLogic.getAdapter().notifyDataSetChanged();
        }
    };

    // 数据中支持发生变化
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic == null) {
                return;
            }
            // Without an adapter there is nothing to refresh, so the update is skipped.
            if (mListDataLogic.getAdapter() == null) {
                return;
            }
            String type = intent.getStringExtra("key_type");
            String itemId = intent.getStringExtra("key_item_id");
            String action = intent.getStringExtra("key_action");

            // Items are matched by both type and itemId.
            if (StringUtil.isBlank(type) || StringUtil.isBlank(itemId)) {
                return;
            }
            ArrayList<WBItem> items = mListDataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            for (WBItem item : items) {
                FavoritesItem favoritesItem = (FavoritesItem) item.getData();
                if (favoritesItem == null) {
                    continue;
                }
                // itemId must parse as a long, since Long.valueOf throws otherwise; type is
                // compared against the decimal string of the item's type.
                if (favoritesItem.typeId != Long.valueOf(itemId) || !type.equals(String.valueOf(favoritesItem.type))) {
                    continue;
                }

                // Only "add" changes anything, and the count rises at most once per item because
                // isSupported is set after the first increment, e.g. 7 becomes 8 and a repeat
                // "add" leaves 8.
                if ("add".equals(action)) {
                    // 增加1
                    if (!favoritesItem.isSupported) {
                        favoritesItem.supportNumber++;
                        favoritesItem.isSupported = true;
                    }

                    mListDataLogic.getAdapter().notifyDataSetChanged();
                }

                // Stops at the first matching item whatever the action, so later matches are not
                // touched.
                return;
            }
        }
    };
}
