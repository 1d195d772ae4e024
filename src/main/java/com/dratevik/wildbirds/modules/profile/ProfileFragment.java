package com.dratevik.wildbirds.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.buy.order.OrderListActivity;
import com.dratevik.wildbirds.modules.checkin.CheckinActivity;
import com.dratevik.wildbirds.modules.coinmall.CoinMallActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.favorites.FavoritesActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.nofity.NotifyMsgListActivity;
import com.dratevik.wildbirds.modules.setting.SettingActivity;
import com.dratevik.wildbirds.modules.user.info.address.DeliveryAddressListActivity;
import com.dratevik.wildbirds.modules.user.privatemsg.PrivateMsgActivity;
import com.dratevik.wildbirds.modules.user.rank.RankActivity;
import com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity;
import com.dratevik.wildbirds.modules.user.upgrade.UserUpgradeActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 个人中心界面
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the inflated layout. Every view field below is looked up from it in bindViews, so
     * those fields stay null until onCreateView runs.
     */
    private View rootView;

    UserInfoManager userInfoManager;
    private NofityManager notifyManager;
    /**
     * Fetched when the field is initialised, before onCreate runs.
     */
    private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    /**
     * Created in onCreate and destroyed in onDestroy. The user info listener posts its refresh
     * through this handler.
     */
    SafeHandler handler;

    // 头像
    private ImageView avatarView;
    // 头像右下角的图标
    private ImageView badgeView;
    private TextView nicknameView;
    private TextView levelView;
    private TextView coinView;
    private TextView messageCountView;
    private TextView notifyCountView;

    /**
     * The listener and each receiver keep a reference back to this fragment so they can call the
     * package-private refresh methods.
     */
    private OnDataReceivedListener dataListener = new UserInfoDataListener(this);

    private BroadcastReceiver loginReceiver = new LoginReceiver(this);

    private BroadcastReceiver modifyUserInfoReceiver = new ModifyUserInfoReceiver(this);

    private BroadcastReceiver notifyCountReceiver = new NotifyCountReceiver(this);

    /*------------------------------- 初始化相关 -----------------------------*/

    @Override
    protected String getPageName() {
        return "Page_My";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFakedAsSinglePage = true;

        handler = new SafeHandler();

        ServiceProxy proxy = ServiceProxyFactory.getBaseProxy();
        userInfoManager = (UserInfoManager) proxy.getService("user_info");
        notifyManager = (NofityManager) proxy.getService("notify");

        // Registered once per fragment instance and unregistered only in onDestroy, so these stay
        // active while the page is hidden and across view recreation.
        WBBroadcastManager.registerLocalReceiver(loginReceiver, new IntentFilter("action_login"));
        WBBroadcastManager.registerLocalReceiver(modifyUserInfoReceiver, new IntentFilter("action_modify_user_info"));
        WBBroadcastManager.registerLocalReceiver(notifyCountReceiver, new IntentFilter("action_notify_count_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cj, container, false);

        initTitle();
        bindViews();

        // The first paint uses the state already cached in the user info and notify managers.
        // Fresh user info is requested only in onShow.
        refreshNickname();
        refreshAvatar();
        refreshLevelAndCoin();
        refreshNotifyCounts();
        return rootView;
    }

    @Override
    protected void onShow() {
        super.onShow();

        // Runs on every show. The reply redraws nickname, level and coin, but not the avatar,
        // badge or counts.
        requestUserInfo();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    /**
     * 初始化顶部
     */
    private void initTitle() {
        TextView titleView = (TextView) rootView.findViewById(R.id.gy);
        titleView.setText(getString(R.string.cf));
    }

    /**
     * Makes this fragment the click handler for every entry. onClick dispatches on these same ids,
     * so an id added here needs a matching case there.
     */
    private void bindViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.jQ);
        badgeView = (ImageView) rootView.findViewById(R.id.jR);
        nicknameView = (TextView) rootView.findViewById(R.id.kb);
        levelView = (TextView) rootView.findViewById(R.id.jZ);
        coinView = (TextView) rootView.findViewById(R.id.jV);
        messageCountView = (TextView) rootView.findViewById(R.id.kd);
        notifyCountView = (TextView) rootView.findViewById(R.id.kg);

        View userInfoView = rootView.findViewById(R.id.ki);
        userInfoView.setOnClickListener(this);

        View userAccountView = rootView.findViewById(R.id.jY);
        userAccountView.setOnClickListener(this);

        View coinExchangeView = rootView.findViewById(R.id.jT);
        coinExchangeView.setOnClickListener(this);

        View rankView = rootView.findViewById(R.id.jU);
        rankView.setOnClickListener(this);

        View purchasedGoodsView = rootView.findViewById(R.id.jX);
        purchasedGoodsView.setOnClickListener(this);

        View inviteFriendView = rootView.findViewById(R.id.kc);
        inviteFriendView.setOnClickListener(this);

        View settingsView = rootView.findViewById(R.id.kh);
        settingsView.setOnClickListener(this);

        View privateMsgView = rootView.findViewById(R.id.kf);
        privateMsgView.setOnClickListener(this);

        View checkinView = rootView.findViewById(R.id.jS);
        checkinView.setOnClickListener(this);

        View selfPictureView = rootView.findViewById(R.id.ke);
        selfPictureView.setOnClickListener(this);

        View orderView = rootView.findViewById(R.id.ka);
        orderView.setOnClickListener(this);

        View addressView = rootView.findViewById(R.id.jW);
        addressView.setOnClickListener(this);
    }
    /*---------------------------- end 初始化相关 ---------------------------*/

    /*------------------------------------ 更新UI相关 -----------------------------------*/

    /**
     * 更新页面头像
     */
    final void refreshAvatar() {

        String facePicUrl = userInfoManager.getFacePicUrl();
        // With a URL, the image request is keyed by this page. Without one, the same default
        // drawable is set directly.
        if (facePicUrl != null) {
            picasso.load(facePicUrl).tag(getPageKey())
                    .placeholder(R.drawable.bm)
                    .error(R.drawable.bk)
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.bk);
        }


        // Badge priority is official account first, then any user holding at least one medal.
        // Everyone else, including logged-out users, gets no badge.
        WbMsgLoginDO loginDO = userInfoManager.getLoginInfo();
        if (loginDO != null) {
            if (loginDO.isOfficial == 1) {
                // 官方
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.cK);
            } else {
                // 特色人群
                if (loginDO.medalRespList != null && loginDO.medalRespList.size() > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setImageResource(R.drawable.cL);
                } else {
                    // 普通用户
                    badgeView.setVisibility(View.GONE);
                }
            }
        } else {
            // 未登录的情况不显示头像右下角的小图标
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新页面用户名
     */
    final void refreshNickname() {
        // A blank nickname shows the logged-out label. Either value is truncated with an ellipsis
        // before display.
        String nickname = StringUtil.isBlank(userInfoManager.getNickName()) ? "未登录" : userInfoManager.getNickName();
        nicknameView.setText(StringUtil.truncateWithEllipsis(nickname));
    }

    final void refreshLevelAndCoin() {
        WbMsgLoginDO loginDO = userInfoManager.getLoginInfo();

        // Both checks must pass, otherwise the level and coin text is left unchanged. For example,
        // levelName "L3", levelDescription "Birder" and coin 120 give "L3 Birder" and "120金币".
        if (userInfoManager.isLoggedIn() && loginDO != null) {
            levelView.setText(loginDO.levelName + " " + loginDO.levelDescription);
            coinView.setText(loginDO.coin + "金币");
        }
    }

    /*------------------------------------ end 更新UI相关 -----------------------------------*/

    @Override
    public void onClick(View v) {
        // Cases use the ids wired in bindViews. The tracking event is sent before navigating, and
        // the rank entry sends none. Tags do not follow the view names, e.g. R.id.kc is tracked as
        // "message".
        int id = v.getId();

        switch (id) {
            case R.id.ki: {
                StaUtils.trackPageEvent(getPageName(), "page");
                openUserPage();
                break;
            }
            case R.id.jT: {
                StaUtils.trackPageEvent(getPageName(), "coinExchange");
                openCoinMall();
                break;
            }
            case R.id.jU: {
                openRank();
                break;
            }
            case R.id.jX: {
                StaUtils.trackPageEvent(getPageName(), "favorite");
                openFavorites();
                break;
            }
            case R.id.kc: {
                StaUtils.trackPageEvent(getPageName(), "message");
                openNotifyList();
                break;
            }
            case R.id.kh: {
                StaUtils.trackPageEvent(getPageName(), "setting");
                openSettings();
                break;
            }
            case R.id.kf: {
                StaUtils.trackPageEvent(getPageName(), "mail");
                openPrivateMsg();
                break;
            }
            case R.id.jY: {
                StaUtils.trackPageEvent(getPageName(), "promotion");
                openUserUpgrade();
                break;
            }
            case R.id.jS: {
                StaUtils.trackPageEvent(getPageName(), "checkin");
                openCheckin();
                break;
            }
            case R.id.ke: {
                StaUtils.trackPageEvent(getPageName(), "party");
                openSelfPicturePage();
                break;
            }
            case R.id.ka: {
                StaUtils.trackPageEvent(getPageName(), "order");
                gotoOrderList();
                break;
            }
            case R.id.jW: {
                StaUtils.trackPageEvent(getPageName(), "address");
                gotoShippingAddressList();
                break;
            }
            default:
                break;
        }
    }

    private void openSelfPicturePage() {
        Intent intent = new Intent(getActivity(), SelfPictureActivity.class);
        startActivity(intent);
    }


    private void openUserUpgrade() {
        Intent intent = new Intent(getActivity(), UserUpgradeActivity.class);
        startActivity(intent);
    }

    private void openCoinMall() {
        CoinMallActivity.gotoPage(getActivity());
    }

    private void openRank() {
        Intent intent = new Intent(getActivity(), RankActivity.class);
        startActivity(intent);
    }

    private void gotoOrderList() {
        Intent intent = new Intent(getActivity(), OrderListActivity.class);
        startActivity(intent);
    }

    private void openCheckin() {
        Intent intent = new Intent(getActivity(), CheckinActivity.class);
        startActivity(intent);
    }

    /**
     * When logged out, both count views are hidden and neither count is read. Otherwise a
     * count of zero or less hides its badge, and a positive count is shown as a plain number.
     */
    final void refreshNotifyCounts() {
        if (!userInfoManager.isLoggedIn()) {
            messageCountView.setVisibility(View.GONE);
            notifyCountView.setVisibility(View.GONE);
            return;
        }

        // messageCountView shows getNotifyCount, and notifyCountView below shows
        // getPrivateLetterCount.
        long messageCount = notifyManager.getNotifyCount();
        if (messageCount <= 0) {
            messageCountView.setVisibility(View.GONE);
        } else {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(String.valueOf(messageCount));
        }

        long mailCount = notifyManager.getPrivateLetterCount();
        if (mailCount <= 0) {
            notifyCountView.setVisibility(View.GONE);
        } else {
            notifyCountView.setVisibility(View.VISIBLE);
            notifyCountView.setText(String.valueOf(mailCount));
        }
    }

    /**
     * The request carries only the stored user name. The reply goes to dataListener, which updates
     * the manager and posts a refresh.
     */
    private void requestUserInfo() {
        WbMsgGetUserInfoReq req = new WbMsgGetUserInfoReq();
        req.userName = userInfoManager.getUserName();
        GetUserInfoHelper helper = new GetUserInfoHelper(req);
        helper.setListener(dataListener);
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetUserInfo", helper);
    }

    private void openFavorites() {
        Intent intent = new Intent(getActivity(), FavoritesActivity.class);
        getActivity().startActivity(intent);
    }

    private void openUserPage() {
        // Without login info the tap does nothing.
        WbMsgLoginDO loginDO = userInfoManager.getLoginInfo();
        if (loginDO != null) {
            UserpageActivity.gotoPage(getActivity(), loginDO.userName, loginDO.nickName);
        }
    }

    private void openNotifyList() {
        Intent intent = new Intent(getActivity(), NotifyMsgListActivity.class);
        getActivity().startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        getActivity().startActivity(intent);
    }

    private void openPrivateMsg() {
        Intent intent = new Intent(getActivity(), PrivateMsgActivity.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        LoginEntry.startLogin(getActivity());
    }

    private void gotoShippingAddressList() {
        DeliveryAddressListActivity.gotoPage(getActivity());
    }

    /**
     * Undoes the three registrations from onCreate and destroys the handler that refresh runnables
     * are posted to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(loginReceiver);
        WBBroadcastManager.unregisterLocalReceiver(modifyUserInfoReceiver);
        WBBroadcastManager.unregisterLocalReceiver(notifyCountReceiver);
        handler.destroy();
    }
}
