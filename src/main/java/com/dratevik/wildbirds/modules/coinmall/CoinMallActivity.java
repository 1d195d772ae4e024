/*
 * Shows a two-column list of coin-priced items with the user's current coin balance, and runs the
 * share and exchange flows for each item. The list comes from WBListDataLogic with
 * CoinMallBusiness as its logic: cache first, then a reload on retry or pull-down. Row actions
 * arrive in processMessageDelegate as message ids carrying the row index and item. An exchange
 * passes a chain of local checks, then a confirmation dialog, then an async request whose listener
 * marks that item exchanged and refreshes user info. A share loads the item image and sends it
 * through Share. A local "action_share_api" broadcast reporting success marks the matching item
 * shared and refreshes the coin balance.
 */
package com.dratevik.wildbirds.modules.coinmall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.datatype.CoinMallItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.exchange.ExchangeGoodHelper;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeGoodReq;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.exchange.MyExchangeListActivity;
import com.dratevik.wildbirds.modules.user.info.address.DeliveryAddressListActivity;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.modules.user.task.TaskActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 金币商城
 */
public class CoinMallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A null context is ignored. The intent carries no "title" extra, so initTitlebar falls back
     * to the default title.
     */
    public static void gotoPage(Context context) {
        if (context != null) {
            Intent i;
            i = new Intent(context, CoinMallActivity.class);
            context.startActivity(i);
        }
    }

    @Override
    protected String getPageName() {
        // Used as the page name for every StaUtils event and for Share.setPageName, so all
        // tracking from this screen is grouped under it.
        return "Page_CoinMall";
    }

    /**
     * Set as the list logic of mListDataLogic in onCreate, so the list's data loading goes through
     * it.
     */
    private CoinMallBusiness mBusiness;
    /**
     * Laid out two items per row and given this activity as controller. processMessageDelegate's
     * 1001 to 1004 cases expect an Integer index and a CoinMallItem as arguments.
     */
    CoinMalldapter mAdapter;
    WBListDataLogic mListDataLogic;
    /**
     * Used for the delayed pull-down reload and for posting updateView after a user-info response;
     * destroyed in onDestroy.
     */
    SafeHandler mHandler;

    /**
     * Both services are looked up by string key when the activity is constructed, before onCreate
     * runs.
     */
    private Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    UserInfoManager mUserInfoManager = ((UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info"));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.M);
        mHandler = new SafeHandler();
        // The adapter and data logic must exist before initView, because initView binds both to
        // the list view.
        mAdapter = new CoinMalldapter(this);
        mAdapter.setController(this);
        mAdapter.setColumnCount(2);
        mBusiness = new CoinMallBusiness();
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);

        initTitlebar();
        initView();

        // 注册分享回调广播
        IntentFilter filter = new IntentFilter("action_share_api");
        // Registered here and unregistered in onDestroy, so share results are handled only while
        // this activity exists.
        WBBroadcastManager.registerLocalReceiver(mExchangeShareApiReceiver, filter);

        // Shows the coin count already held in login info right away, before any user-info request
        // returns.
        updateView();
    }

    private void initTitlebar() {
        // 获取要显示的title
        String title = getIntent().getStringExtra("title");
        // A missing or blank "title" extra falls back to the default title, which is what gotoPage
        // always produces.
        if (StringUtil.isBlank(title)) {
            title = "金币商城";
        }
        ((TextView) findViewById(R.id.gy)).setText(title);
        // The back button's click becomes message 101 in onClick. No case here handles 101, so it
        // goes to super.processMessageDelegate.
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        TextView rightToolBtn = (TextView) findViewById(R.id.gu);
        rightToolBtn.setVisibility(View.VISIBLE);
        rightToolBtn.setText("我的兑换");
        rightToolBtn.setOnClickListener(this);//listener
    }

    private ImageView mShareGoodIv;

    private DataLoadingView mDataLoadingView;

    private TextView mCurrentCoinTv;

    private WBListView mListView;

    private void initView() {
        // The "earn coins" entry opens the task page, tracked under the event name "talkList".
        findViewById(R.id.aX).setOnClickListener(this);
        mCurrentCoinTv = (TextView) findViewById(R.id.aW);
        // 数据显示相关
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        // The first click listener retries by reloading the list. The second opens wireless
        // settings, for the no-network state shown in mDataLoadingView.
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
        mListView = (WBListView) findViewById(R.id.hW);
        mListView.bindDataLogic(mAdapter, mListDataLogic, listener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

            @Override
            public void onRefresh() {
                // The reload is posted 350 ms after the pull-down triggers rather than run at
                // once. mListDataLogic is read when the runnable runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        // Starts from cached data. In the code shown, fresh data is requested only by the retry
        // click or a pull-down refresh.
        mListDataLogic.loadCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate. The null checks guard the
        // other cleanup in case onCreate did not finish.
        WBBroadcastManager.unregisterLocalReceiver(mExchangeShareApiReceiver);
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    final void updateView() {
        // Skips work when the activity is finishing, or before initView has set mCurrentCoinTv.
        // With no login info the old text is kept; for example, coin 120 shows as "目前积分：120".
        if (isFinishing() || mCurrentCoinTv == null) {
            return;
        }
        WbMsgLoginDO loginDO = mUserInfoManager.getLoginInfo();
        if (loginDO != null) {
            mCurrentCoinTv.setText("目前积分：" + loginDO.coin);
        }
    }

    /**
     * 分享回调
     */
    private BroadcastReceiver mExchangeShareApiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a successful share that has a type_id; a missing extra reads as -1 and
            // is dropped. It scans every item in every row for an id equal to type_id.
            if (mAdapter != null) {
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    long typeId = intent.getLongExtra("type_id", -1);
                    if (typeId >= 0) {
                        int count = mAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            List<WBItem> items = mAdapter.getItems(i);
                            if (items == null || items.isEmpty()) {
                                continue;
                            }
                            for (WBItem item : items) {
                                if (item == null || item.getData() == null) {
                                    continue;
                                }
                                // The cast assumes every row item wraps a CoinMallItem.
                                CoinMallItem coinMallItem = (CoinMallItem) item.getData();
                                if (coinMallItem.id == typeId) {
                                    coinMallItem.isShared = 1;
                                    mAdapter.notifyDataSetChanged();
                                    // This break leaves only the inner loop, so the remaining rows
                                    // are still scanned after a match.
                                    break;
                                }
                            }
                        }
                        // Runs after any successful share with a valid type_id, even when no item
                        // matched, so the coin balance is reloaded from the server.
                        requestGetUserInfo();
                    }
                }
            }
        }
    };

    /**
     * 获取用户信息
     */
    final void requestGetUserInfo() {
        // Asks for the current user's info by user name. The response goes to
        // mOnUserInfoDataReceivedListener, which stores it and redraws the coin text.
        WbMsgGetUserInfoReq getUserInfoReq = new WbMsgGetUserInfoReq();
        getUserInfoReq.userName = mUserInfoManager.getUserName();
        GetUserInfoHelper getUserInfoHelper = new GetUserInfoHelper(getUserInfoReq);
        getUserInfoHelper.setListener(mOnUserInfoDataReceivedListener);
        new ApiHandler().sendAsync("requestGetUserInfo", getUserInfoHelper);
    }

    private OnDataReceivedListener mOnUserInfoDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int eventType, int responseCode, Object... obj) {
            if (isFinishing()) {
                return;
            }
            // Only eventType 0 with a payload updates the stored user. On any other result,
            // updateView is still posted and redraws from whatever login info already holds.
            if (eventType == 0 && obj != null && obj.length > 0) {
                WbMsgUserItemDO userItemDO = (WbMsgUserItemDO) obj[0];
                mUserInfoManager.updateUserInfo(userItemDO);
            }
            // Posted through mHandler rather than called directly from the response callback.
            // updateView then rechecks isFinishing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // Each case tracks its event before navigating. Message 101 for the back button goes
        // through processMessage.
        switch (v.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.gu:
                StaUtils.trackPageEvent(getPageName(), "myExchange");
                gotoMyExchange();
                break;
            case R.id.aX:
                StaUtils.trackPageEvent(getPageName(), "talkList");
                gotoTask();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int messageId, Object... obj) {
        // Every case reads obj[0] as the Integer row index and obj[1] as the CoinMallItem. It
        // tracks an event with the index as text (row 3 gives "3") and the item name, then returns
        // true to mark the message handled. Other ids go to the base class.
        switch (messageId) {
            case 1004:
                int levelIndex = (Integer) obj[0];
                CoinMallItem levelitem = (CoinMallItem) obj[1];
                Map<String, String> levelParams = new HashMap<>();
                levelParams.put("index", String.valueOf(levelIndex));
                levelParams.put("title", levelitem.name);
                StaUtils.trackPageEventWithParams(getPageName(), "levelIntroduction", levelParams);
                gotoLevelDescPage();
                return true;
            case 1003:
                int detailIndex = (Integer) obj[0];
                CoinMallItem detailItem = (CoinMallItem) obj[1];
                Map<String, String> itemDetailParams = new HashMap<>();
                itemDetailParams.put("index", String.valueOf(detailIndex));
                itemDetailParams.put("title", detailItem.name);
                StaUtils.trackPageEventWithParams(getPageName(), "itemDetail", itemDetailParams);
                // obj[1] is the same object as detailItem; a null item makes gotoDetail do
                // nothing.
                gotoDetail((CoinMallItem) obj[1]);
                return true;
            case 1002:
                int shareIdex = (Integer) obj[0];
                CoinMallItem shareMallItem = (CoinMallItem) obj[1];
                Map<String, String> shareMallParams = new HashMap<>();
                shareMallParams.put("index", String.valueOf(shareIdex));
                shareMallParams.put("title", shareMallItem.name);
                StaUtils.trackPageEventWithParams(getPageName(), "share", shareMallParams);
                // A share tapped directly takes the same path as the share that exchange forces on
                // an item not yet shared.
                shareExchangeGood((CoinMallItem) obj[1]);
                return true;
            case 1001:
                int exchangeIndex = (Integer) obj[0];
                CoinMallItem exchangeItem = (CoinMallItem) obj[1];
                Map<String, String> exchangeParams = new HashMap<>();
                exchangeParams.put("index", String.valueOf(exchangeIndex));
                exchangeParams.put("title", exchangeItem.name);
                StaUtils.trackPageEventWithParams(getPageName(), "exchange", exchangeParams);
                exchange(exchangeItem);
                return true;
        }
        return super.processMessageDelegate(messageId, obj);
    }

    private void gotoMyExchange() {
        MyExchangeListActivity.gotoPage(this);
    }

    private void gotoTask() {
        TaskActivity.gotoPage(this);
    }

    private void gotoDetail(CoinMallItem item) {
        if (item != null) {
            // Opens the item's detail page in the in-app web view, using detailsUrl as given.
            WBWebviewActivity.gotoPage(this, item.detailsUrl);
        }
    }

    private void gotoLevelDescPage() {
        // The level description page URL comes from a string resource, not from the item.
        WBWebviewActivity.gotoPage(this, getString(R.string.ec));
    }

    private void exchange(CoinMallItem item) {
        // The checks run in a fixed order, and the first failure shows its toast and stops. Ended
        // or out of stock comes first, then already exchanged, then not shared, then not started,
        // then not logged in, then too few coins, then too low a level.
        if (item != null) {
            // 是否已结束
            if (item.isFinished() || item.stock <= 0) {
                UiUtils.showToast(this, R.string.ae, UiUtils.TOAST_FAIL);
                return;
            }

            // 已兑换过
            if (item.isExchanged()) {
                UiUtils.showToast(this, R.string.ac, UiUtils.TOAST_FAIL);
                return;
            }

            // 未分享
            if (!item.isShared()) {
                shareExchangeGood(item);
                return;
            }

            // 分享了，没有到兑换时间
            if (!item.isStarted()) {
                UiUtils.showToast(this, R.string.aj, UiUtils.TOAST_FAIL);
                return;
            }

            // Read before the login check but used only after it passes.
            WbMsgLoginDO loginInfo = mUserInfoManager.getLoginInfo();
            // 判断是否登录
            if (!mUserInfoManager.isLoggedIn()) {
                UiUtils.showToast(this, "请登录", UiUtils.TOAST_FAIL);
                return;
            }

            // 判断金币够不够
            if (loginInfo.coin < item.needCoin) {
                UiUtils.showToast(this, R.string.ag, UiUtils.TOAST_FAIL);
                return;
            }

            // 判断等级够不够
            if (loginInfo.levelSequence < item.needUserLevelSequence) {
                WbMsgUserLevelDO levelDO = loginInfo.getUserLevel(item.needUserLevelSequence);
                if (levelDO != null) {
                    UiUtils.showToast(this, getResources().getString(R.string.af, levelDO.description), UiUtils.TOAST_FAIL);
                } else {
                    UiUtils.showToast(this, "兑换失败", UiUtils.TOAST_FAIL);
                }
                return;
            }
            // 兑换优惠码
            if (item.isCode()) {
                exchangeCode(item);
            }
            // 兑换实物
            else {
                exchangeGoods(item);
            }
        }
    }

    private void exchangeGoods(final CoinMallItem item) {
        if (item != null) {
            DeliveryAddressManager deliveryAddressManager = (DeliveryAddressManager) ServiceProxyFactory.getBaseProxy().getService("delivery_address_manager");
            // The default address is read once and captured by the positive button, so the request
            // uses the address shown in the dialog.
            final AddressItem defaultAddress = deliveryAddressManager.getDefaultAddress();
            // 选择收货地址
            if (defaultAddress == null) {
                UiUtils.showToast(this, "请选择收货地址", UiUtils.TOAST_FAIL);
                DeliveryAddressListActivity.gotoPage(this);
            }
            // 确认兑换
            else {
                AreaDataManager areaDataManager = (AreaDataManager) ServiceProxyFactory.getBaseProxy().getService("area_data_manager");
                String strProvince = areaDataManager.getProvinceName(defaultAddress.provinceId);
                String strCity = areaDataManager.getCityName(defaultAddress.cityId);
                String strArea = areaDataManager.getAreaName(defaultAddress.areaId);
                String strDetailAddress = defaultAddress.detailAddress;
                // The address parts are joined with no separator, in the order province, city,
                // area, detail.
                String strAddress = strProvince + strCity + strArea + strDetailAddress;
                // Lines are separated with <br>, not newlines.
                String msg = "收货人：" + defaultAddress.deliveryName + "<br>电话号码：" + defaultAddress.deliveryMobile + "<br>收货地址：" + strAddress;
                // The negative button opens the address list instead of only closing. Once the
                // user changes the default, a new exchange attempt reads the new address.
                CustomDialog customDialog = new CustomDialog.Builder(this).setMessage(msg).setNegativeButton("修改地址", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DeliveryAddressListActivity.gotoPage(CoinMallActivity.this);
                    }
                }).setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The request is built and sent only when the user confirms.
                        WbMsgExchangeGoodReq exchangeReq = new WbMsgExchangeGoodReq();
                        exchangeReq.exchangeItemId = item.id;
                        // A goods exchange also carries the chosen address id. A code exchange
                        // only sends the item id, and both report through exchangeListenerFor.
                        exchangeReq.deliveryAddressId = defaultAddress.id;
                        ExchangeGoodHelper exchangeRequest = new ExchangeGoodHelper(exchangeReq);
                        exchangeRequest.setListener(exchangeListenerFor(item));
                        new ApiHandler().sendAsync("requestExchangeGoodsReq", exchangeRequest);
                    }
                }).create();
                customDialog.show();
            }
        }
    }

    private void exchangeCode(final CoinMallItem item) {
        if (item != null) {
            // Cancel only dismisses the dialog, and no request is sent.
            CustomDialog customDialog = new CustomDialog.Builder(this).setMessage("确定要兑换吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WbMsgExchangeGoodReq exchangeReq = new WbMsgExchangeGoodReq();
                    exchangeReq.exchangeItemId = item.id;
                    ExchangeGoodHelper exchangeRequest = new ExchangeGoodHelper(exchangeReq);
                    exchangeRequest.setListener(exchangeListenerFor(item));
                    // The request tag differs from the goods path, but the response goes to
                    // a listener from exchangeListenerFor just the same.
                    new ApiHandler().sendAsync("requestExchangeCodeReq", exchangeRequest);
                }
            }).create();
            customDialog.show();
        }
    }

    /**
     * 兑换商品回调
     */
    private OnDataReceivedListener exchangeListenerFor(final CoinMallItem exchangedItem) {
        // Each request gets its own listener bound to the item it was sent for, so a response
        // marks the correct item even when several requests are pending. eventType is ignored, and
        // only responseCode decides the result.
        return new OnDataReceivedListener() {
            @Override
            public void onDataReceived(int eventType, final int responseCode, Object... obj) {
                // A response arriving after the activity starts finishing is dropped. Otherwise
                // the handling runs on the UI thread.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CoinMallActivity context = CoinMallActivity.this;
                            switch (responseCode) {
                                // Success shows a code or goods toast depending on the item kind,
                                // marks the item exchanged, and reloads user info so the balance
                                // reflects the spent coins.
                                case 0:
                                    // 兑换成功
                                    if (mAdapter != null && exchangedItem != null) {
                                        if (exchangedItem.isCode()) {
                                            UiUtils.showToast(context, R.string.ab, UiUtils.TOAST_SUCCESS);
                                        } else {
                                            UiUtils.showToast(context, R.string.ak, UiUtils.TOAST_SUCCESS);
                                        }
                                        // This marks the item this request was sent for. The flag is
                                        // set locally so the list shows the item as exchanged without a
                                        // reload.
                                        exchangedItem.isExchanged = 1;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Runs on every success, even when the adapter or item is
                                    // null.
                                    requestGetUserInfo();
                                    break;
                                // -1229 shares the default branch, so it shows the same toast as
                                // any unknown code. A default label placed mid-switch does not
                                // stop the later cases from matching their own codes.
                                case -1229:
                                default:
                                    UiUtils.showToast(context, R.string.ad, UiUtils.TOAST_FAIL);
                                    break;
                                // -1230, -1232, -1234 and -1236 reuse the toasts of the local
                                // checks for already exchanged, ended or out of stock, too few
                                // coins, and not started.
                                case -1230:
                                    UiUtils.showToast(context, R.string.ac, UiUtils.TOAST_FAIL);
                                    break;
                                // -1231 and -1250 show the same toast as the default branch.
                                case -1231:
                                    UiUtils.showToast(context, R.string.ad, UiUtils.TOAST_FAIL);
                                    break;
                                case -1232:
                                    UiUtils.showToast(context, R.string.ae, UiUtils.TOAST_FAIL);
                                    break;
                                case -1233:
                                    UiUtils.showToast(context, R.string.ai, UiUtils.TOAST_FAIL);
                                    break;
                                case -1234:
                                    UiUtils.showToast(context, R.string.ag, UiUtils.TOAST_FAIL);
                                    break;
                                case -1235:
                                    UiUtils.showToast(context, R.string.ah, UiUtils.TOAST_FAIL);
                                    break;
                                case -1236:
                                    UiUtils.showToast(context, R.string.aj, UiUtils.TOAST_FAIL);
                                    break;
                                case -1250:
                                    UiUtils.showToast(context, R.string.ad, UiUtils.TOAST_FAIL);
                                    break;
                            }
                        }
                    });
                }

            }
        };
    }

    private void shareExchangeGood(final CoinMallItem item) {
        // A single off-screen ImageView is created lazily and reused as the Picasso target for
        // every share, because the callback needs a view to read the loaded drawable from.
        if (item != null) {
            if (mShareGoodIv == null) {
                mShareGoodIv = new ImageView(this);
            }
            // The image loads asynchronously, so the share is sent once the load ends, with the
            // bitmap taken from the loaded drawable (no fade, so it is drawn fully opaque).
            if (StringUtil.isBlank(item.mediaUrl)) {
                sendExchangeShare(item, null);
                return;
            }
            // Loads are tagged with the page key, so they can be grouped per page in Picasso.
            mPicasso.load(item.mediaUrl).noFade().tag(getPageKey()).into(mShareGoodIv, new Callback() {
                @Override
                public void onSuccess() {
                    sendExchangeShare(item, mShareGoodIv.getDrawable());
                }

                @Override
                public void onError() {
                    // A failed load still shares, only without a thumbnail, so a share is sent on
                    // both load paths.
                    sendExchangeShare(item, null);
                }
            });
        }
    }

    /**
     * drawable may be null on the no-image and failed-load paths. The remote imageUrl is set in
     * every case.
     */
    private void sendExchangeShare(CoinMallItem item, Drawable drawable) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = item.name;
        shareInfo.description = item.description;
        shareInfo.url = item.htmlUrl;
        shareInfo.imageUrl = item.mediaUrl;
        shareInfo.thumb = Utils.drawableToBitmap(drawable);
        // The share type id is the fixed prefix plus the item id; for example, id 42 gives
        // "0_9_42".
        final String typeId = "0_9_" + item.id;
        Share share = new Share(this);
        share.setPageName(getPageName());
        // The result is not returned here. In this class, share success is acted on only in
        // mExchangeShareApiReceiver.
        share.sendShare(shareInfo, typeId);
    }
}
