/*
 * Shows the signed-in user's growth screen: avatar, current and next level, an experience bar,
 * upgrade awards and upgrade tasks, plus a button that asks the server to upgrade the user.
 * onCreate gets the user info manager and Picasso from the base service proxy and registers a
 * local login receiver. It then either starts login or loads data; the receiver repeats that load
 * after login succeeds. Every server reply arrives on a listener field and touches views only
 * inside runOnUiThread. A successful upgrade refreshes user info and the award/task lists, then
 * opens the notify activity. isAllTaskCompleted is set while the task list is built and decides
 * whether updateLevelLayout shows the upgrade button or the experience text.
 */
package com.dratevik.wildbirds.modules.user.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.GetUpgradeTaskAwardListHelper;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.UserUpgradeHelper;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.WbMsgUpgradeAwardDO;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.WbMsgUpgradeTaskAwardDO;
import com.dratevik.wildbirds.modules.common.api.user.upgrade.WbMsgUserUpgradeDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.task.TaskUtils;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * 用户升级
 *
 * ClassName: com.dratevik.wildbirds.modules.user.upgrade.UserUpgradeActivity
 */
public class UserUpgradeActivity extends BaseActivity implements View.OnClickListener {
    /** 用户信息管理器 */
    UserInfoManager mUserInfoManager;

    private DataLoadingView mDataLoadingView;
    private ImageView mAvatarIv;
    private TextView mCurrentLevelTv;
    private TextView mNextLevelTv;
    private ProgressBar mProgressBar;
    private TextView mExperienceTv;
    private Button mUpgradeLevelBtn;

    private View mUpgradeAwardLayout;
    private LinearLayout mUpgradeAwardContentLayout;

    private View mUpgradeTaskLayout;
    private LinearLayout mUpgradeTaskContentLayout;

    private CommonProgressDialog mProgressDialog;

    private Picasso mPicasso;

    /**
     * Starts true, so before the task list arrives the upgrade button depends only on experience;
     * a null or empty task list leaves the current value unchanged.
     */
    private boolean isAllTaskCompleted = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dD);

        initTitlebar();
        initView();
        initProgressDialog();

        ServiceProxy baseProxy = ServiceProxyFactory.getBaseProxy();
        mUserInfoManager = (UserInfoManager) baseProxy.getService("user_info");
        mPicasso = (Picasso)baseProxy.getService("picasso");

        // Registered before login may be started so the login result broadcast is caught;
        // onDestroy unregisters it.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));

        // The loading view stays in its loading state until the award/task reply marks it as
        // success or error, including the whole time login is pending.
        dataLoading();

        // Step 1 : 判断是否登录
        if (!mUserInfoManager.isLoggedIn()) {
            // Data loading is deferred until mLoginReceiver hears login_success.
            LoginEntry.startLogin(this);
        } else {
            updateLevelLayout();
            // updateLevelLayout draws at once from cached login info, while the award/task list
            // comes back asynchronously.
            requestUpgradeAwardTask();
        }
    }

    @Override
    protected String getPageName() {
        return "Page_Promotion";
    }

    private void initTitlebar() {
        TextView titlebarTv = (TextView) findViewById(R.id.gy);
        titlebarTv.setText("我的成长");

        TextView rightTv = (TextView) findViewById(R.id.gu);
        rightTv.setText("等级说明");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this);

        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mAvatarIv = (ImageView) findViewById(R.id.qf);
        mCurrentLevelTv = (TextView) findViewById(R.id.qk);
        mNextLevelTv = (TextView) findViewById(R.id.qp);
        mProgressBar = (ProgressBar) findViewById(R.id.qq);
        mExperienceTv = (TextView) findViewById(R.id.qn);
        mUpgradeLevelBtn = (Button) findViewById(R.id.qo);

        mUpgradeAwardLayout = findViewById(R.id.qi);
        mUpgradeAwardContentLayout = (LinearLayout) findViewById(R.id.qg);

        mUpgradeTaskLayout = findViewById(R.id.qw);
        mUpgradeTaskContentLayout = (LinearLayout) findViewById(R.id.qr);

        mUpgradeLevelBtn.setOnClickListener(this);
    }

    private void initProgressDialog() {
        mProgressDialog = new CommonProgressDialog(this);
        mProgressDialog.setMessage("正在成长...");
        mProgressDialog.setOffsetY(45);
        // Not cancelable, so it stays up until the upgrade reply dismisses it in one of its
        // branches.
        mProgressDialog.setCancelable(false);
    }

    private void showProgressDialog() {
        // Checking isShowing keeps repeated taps from showing it twice, and any Throwable from
        // show is only logged rather than crashing the screen.
        if (!isFinishing() && (mProgressDialog != null) && (!mProgressDialog.isShowing())) {
            try {
                mProgressDialog.show();
            } catch (Throwable t) {
                WBLog.logException(t);
            }
        }
    }

    final void dimissProgressDialog() {
        // Mirrors showProgressDialog, but also dismisses while finishing, since onDestroy calls it.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            try {
                mProgressDialog.dismiss();
            } catch (Throwable t) {
                WBLog.logException(t);
            }
        }
    }

    private void dataLoading() {
        mDataLoadingView.dataLoading();
    }

    final void dataLoadSuccess() {
        mDataLoadingView.dataLoadSuccess();
    }

    final void dataLoadFaild() {
        mDataLoadingView.loadError();
    }


    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A login_success action triggers the same load as onCreate, an isCancel flag closes
            // the screen, and any other broadcast is ignored.
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                updateLevelLayout();
                requestUpgradeAwardTask();
            } else if (intent.getBooleanExtra("isCancel", false)) {
                finish();
            }
        }
    };

    private void requestUserUpgrade() {
        // The dialog opened here is closed in every branch of mOnUpgradeDataReceivedListener.
        showProgressDialog();
        UserUpgradeHelper userUpgradeHelper = new UserUpgradeHelper();
        userUpgradeHelper.setListener(mOnUpgradeDataReceivedListener);
        ApiHandler handlerApi = new ApiHandler();
        handlerApi.sendAsync("requestUserUpgrade", userUpgradeHelper);
    }

    /**
     * 调用接口，获取升级奖励和升级任务列表
     *
     */
    final void requestUpgradeAwardTask() {
        GetUpgradeTaskAwardListHelper userUpgradeHelper = new GetUpgradeTaskAwardListHelper ();
        // The reply is handled by mOnUpgradeAwardTaskDataReceivedListener, which fills both lists
        // and settles the loading view.
        userUpgradeHelper.setListener(mOnUpgradeAwardTaskDataReceivedListener);
        ApiHandler handlerApi = new ApiHandler();
        handlerApi.sendAsync("requestUpgradeAwardTask", userUpgradeHelper);
    }

    /**
     * In this listener only type decides success (0) or failure; code is ignored, unlike the
     * upgrade listener, which branches on code.
     */
    private OnDataReceivedListener mOnUpgradeAwardTaskDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int type, int code, final Object... data) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (type == 0) {

                        // A success reply with no payload is treated the same as a failed load.
                        if ((data == null) || (data.length == 0)) {
                            dataLoadFaild();
                            return;
                        }

                        // The first element is cast without an instanceof check, so the reply must
                        // carry a WbMsgUpgradeTaskAwardDO there.
                        WbMsgUpgradeTaskAwardDO upgradeTaskAward = (WbMsgUpgradeTaskAwardDO)data[0];

                        updateUpgradeAwardLayout(upgradeTaskAward.userLevelUpgradeAwardRelationRespList);
                        // The task list is built after the awards; building it may redraw the
                        // level layout when a task is incomplete.
                        updateUpgradeTaskLayout(upgradeTaskAward.taskRespList);

                        dataLoadSuccess();
                    } else {
                        dataLoadFaild();
                    }
                }
            });
        }
    };

    /** 获取用户信息数据回调 */
    private OnDataReceivedListener mOnUserInfoDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int type, int code, final Object... data) {
            // This check runs on the calling thread, before the user info manager is touched.
            if (isFinishing()) {
                return;
            }

            // The new user data is stored before the UI runnable is posted, so the
            // updateLevelLayout call inside it reads the new level and experience.
            if ((type == 0) && (data != null) && (data.length > 0)) {
                WbMsgUserItemDO userItemDO = (WbMsgUserItemDO) data[0];
                mUserInfoManager.updateUserInfo(userItemDO);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    dimissProgressDialog();
                    // A failed info refresh shows the failure toast and leaves the level layout as
                    // it was.
                    if (type != 0) {
                        UiUtils.showToast(UserUpgradeActivity.this, "升级失败", UiUtils.TOAST_FAIL);
                        return;
                    }

                    updateLevelLayout();
                }
            });
        }
    };

    /**
     * Reply to the upgrade request, which branches on code rather than type; each branch dismisses
     * the progress dialog.
     */
    private OnDataReceivedListener mOnUpgradeDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int type, final int code, final Object... data) {
            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    switch (code) {
                        // 0              返回成功
                        // -1225 返回失败
                        // -1226 有任务未完成
                        // -1227 已升到顶级
                        // -1228 升级失败，用户经验值不足

                        case 0: { // 返回成功
                            dimissProgressDialog();

                            // Both refresh requests are asynchronous, so the notify page opens
                            // before new data arrives.
                            upgradeOkUpdateData();

                            // 升级成功后进入成功通知界面
                            if ((data != null) && (data.length > 0)) {
                                Object object = data[0];
                                if ((object != null) && (object instanceof WbMsgUserUpgradeDO)) {
                                    WbMsgUserUpgradeDO upgrade = (WbMsgUserUpgradeDO) object;
                                    // The award coin and experience from the reply become intent
                                    // extras of the notify page.
                                    UserUpgradeDialogNotifyActivity.gotoPage(UserUpgradeActivity.this, upgrade.awardCoin, upgrade.experience);
                                }
                            }
                            break;
                        }
                        case -1228: { // 升级失败，用户经验值不足
                            dimissProgressDialog();
                            UiUtils.showToast(UserUpgradeActivity.this, "您的经验值不足", UiUtils.TOAST_FAIL);
                            break;
                        }
                        case -1227: { // 已升到顶级
                            dimissProgressDialog();
                            UiUtils.showToast(UserUpgradeActivity.this, "您已到达最顶级啦！哈哈哈！", UiUtils.TOAST_SUCCESS);
                            break;
                        }
                        case -1226: { // 有任务未完成
                            dimissProgressDialog();
                            UiUtils.showToast(UserUpgradeActivity.this, "您还有任务没有完成哦", UiUtils.TOAST_FAIL);
                            break;
                        }
                        // -1225 and any code not listed above fall through to the generic failure
                        // toast.
                        case -1225:  // 返回失败
                        default:
                            dimissProgressDialog();
                            UiUtils.showToast(UserUpgradeActivity.this, "升级失败", UiUtils.TOAST_FAIL);
                            break;
                    }
                }
            });
        }
    };

    private void doTask(WbMsgTaskItemDO taskItem) {
        TaskUtils.openTask(this, taskItem);
    }

    /**
     * Redraws the level header from cached login info. It is called from onCreate, the login
     * receiver, the user info reply and updateUpgradeTaskLayout, and returns without changes when
     * there is no login info.
     */
    final void updateLevelLayout() {
        WbMsgLoginDO loginInfo = mUserInfoManager.getLoginInfo();
        if (loginInfo == null) {
            return;
        }

        String avatar = mUserInfoManager.getFacePicUrl();
        if (avatar != null) {
            // Tagging with the page key groups this load with the page's other Picasso requests; a
            // null avatar URL shows the same placeholder drawable.
            mPicasso.load(avatar).tag(getPageKey()).placeholder(R.drawable.bk).into(mAvatarIv);
        } else {
            mAvatarIv.setImageResource(R.drawable.bk);
        }
        mCurrentLevelTv.setText(loginInfo.levelDescription);

        // Levels are looked up by sequence; if either is missing, the method stops after the
        // avatar and current-level text, leaving the next level, progress and button as they were.
        WbMsgUserLevelDO currentLevel = loginInfo.getUserLevel(loginInfo.levelSequence);
        WbMsgUserLevelDO nextLevel = loginInfo.getUserLevel(loginInfo.levelSequence + 1);
        if ((currentLevel == null) || (nextLevel == null)) {
            return;
        }

        mNextLevelTv.setText(nextLevel.description);

        // Multiplying by 100L forces long arithmetic before the division; for example, experience
        // 150 with need 200 gives 75, and 300 gives 150, which is capped to 100 below.
        int progress = (int) ((loginInfo.experience * 100L)/nextLevel.needExperience);
        progress = (progress <= 100) ? progress : 100;
        mProgressBar.setProgress(progress);

        // Both conditions are needed; for example, 200 of 200 experience with one incomplete task
        // still shows "经验值  200 / 200" and hides the button.
        if (loginInfo.experience >= nextLevel.needExperience && isAllTaskCompleted) {
            mExperienceTv.setVisibility(View.GONE);
            mUpgradeLevelBtn.setVisibility(View.VISIBLE);
            mUpgradeLevelBtn.setText("升级到" + nextLevel.description);
        } else {
            mExperienceTv.setVisibility(View.VISIBLE);
            mUpgradeLevelBtn.setVisibility(View.GONE);
            mExperienceTv.setText("经验值  " + loginInfo.experience + " / " + nextLevel.needExperience);
        }
    }

    /**
     * Rebuilds the award rows from scratch; a null or empty list hides the whole section instead.
     */
    final void updateUpgradeAwardLayout(List<WbMsgUpgradeAwardDO> upgradeAwards) {
        if ((upgradeAwards == null) || (upgradeAwards.isEmpty())) {
            mUpgradeAwardLayout.setVisibility(View.GONE);
            return;
        }

        mUpgradeAwardLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps refreshes after an upgrade from appending duplicate rows.
        mUpgradeAwardContentLayout.removeAllViews();

        for (int i=0; i<upgradeAwards.size(); ++i) {
            WbMsgUpgradeAwardDO upgradeAward = upgradeAwards.get(i);
            View itemView = View.inflate(this, R.layout.dE, null);

            ImageView icon = (ImageView)itemView.findViewById(R.id.qh);
            TextView desc = (TextView)itemView.findViewById(R.id.qj);

            mPicasso.load(upgradeAward.iconUpgradeAwardUrl).tag(getPageKey()).into(icon);

            desc.setText(upgradeAward.upgradeAwardName);

            // Only the last row has its ds view hidden.
            if (i == (upgradeAwards.size() - 1)) {
                itemView.findViewById(R.id.ds).setVisibility(View.GONE);
            }

            mUpgradeAwardContentLayout.addView(itemView);
        }
    }

    final void updateUpgradeTaskLayout(List<WbMsgTaskItemDO> upgradeTasks) {
        if ((upgradeTasks == null) || (upgradeTasks.isEmpty())) {
            mUpgradeTaskLayout.setVisibility(View.GONE);
            return;
        }

        // Reset before the loop so that any incomplete task in this list alone clears it.
        isAllTaskCompleted = true;

        mUpgradeTaskLayout.setVisibility(View.VISIBLE);
        mUpgradeTaskContentLayout.removeAllViews();

        for (int i=0; i<upgradeTasks.size(); ++i) {
            WbMsgTaskItemDO upgradeTaskItem = upgradeTasks.get(i);

            View itemView = View.inflate(this, R.layout.dG, null);

            View taskView = itemView.findViewById(R.id.qv);
            ImageView icon = (ImageView)itemView.findViewById(R.id.qu);
            TextView desc = (TextView)itemView.findViewById(R.id.qx);
            TextView rewardDesc = (TextView)itemView.findViewById(R.id.qs);
            TextView status = (TextView)itemView.findViewById(R.id.qt);
            status.setVisibility(View.VISIBLE);

            // Every task row shares id qv and this click listener; the task item is stored under
            // tag nY, and onClick reads it back from there.
            taskView.setOnClickListener(this);
            taskView.setTag(R.id.nY, upgradeTaskItem);

            mPicasso.load(upgradeTaskItem.taskIconUrl).tag(getPageKey()).into(icon);

            String countDesc;
            // Task id 1 counts against continueNumber and other tasks against doNumber; done
            // equals total minus unfinishedForUpgrade, so doNumber 5 with 2 unfinished shows
            // "(3/5)".
            if (upgradeTaskItem.id == 1L) {
                countDesc = "("+(upgradeTaskItem.continueNumber - upgradeTaskItem.unfinishedForUpgrade) + "/" + upgradeTaskItem.continueNumber + ")";
            } else {
                countDesc = "("+(upgradeTaskItem.doNumber - upgradeTaskItem.unfinishedForUpgrade) + "/" + upgradeTaskItem.doNumber + ")";
            }

            // Html.fromHtml renders markup in the description, with the count appended as plain
            // text.
            desc.setText(Html.fromHtml(upgradeTaskItem.upgradeDescription + countDesc));

            rewardDesc.setText(getString(R.string.dI, upgradeTaskItem.awardCoin, upgradeTaskItem.experience));

            if (i == (upgradeTasks.size() - 1)) {
                itemView.findViewById(R.id.ds).setVisibility(View.GONE);
            }

            if (upgradeTaskItem.isCompleted()) {
                status.setText("已完成");
                status.setBackgroundColor(getResources().getColor(R.color.cB));
                status.setTextColor(getResources().getColor(R.color.cx));
            } else {
                isAllTaskCompleted = false;
                status.setText("未完成");
                status.setBackgroundResource(R.drawable.gq);
                status.setTextColor(getResources().getColor(R.color.cz));
            }

            mUpgradeTaskContentLayout.addView(itemView);
        }

        // Redraws the header only when a task is incomplete, so an upgrade button shown earlier
        // gets hidden; when every task is complete, the header is not redrawn here.
        if (!isAllTaskCompleted) {
            updateLevelLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a dialog still showing when the activity is destroyed; dimissProgressDialog does
        // not check isFinishing, so it still runs at this point.
        dimissProgressDialog();

        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; qv is shared by every task row, which is why the row's task comes
        // from its tag.
        switch (v.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.qo:
                StaUtils.trackPageEvent(getPageName(), "upgrade");
                requestUserUpgrade();
                break;
            case R.id.qv:
                Object object = v.getTag(R.id.nY);
                // A row without a task item in its tag does nothing and is not tracked.
                if ((object != null) && (object instanceof WbMsgTaskItemDO)) {
                    StaUtils.trackPageEvent(getPageName(), "do");
                    doTask((WbMsgTaskItemDO)object);
                }
                break;
            case R.id.gu:
                gotoLevelDescPage();
                break;
            default:
                break;
        }
    }

    private void gotoLevelDescPage() {
        // The level description page URL comes from string resource ec and opens in the web view
        // activity.
        WBWebviewActivity.gotoPage(this, getString(R.string.ec));
    }

    /**
     * Fetches fresh user info by user name; mOnUserInfoDataReceivedListener stores it, dismisses
     * the dialog and redraws the header.
     */
    private void requestGetUserInfo() {
        WbMsgGetUserInfoReq reqObj = new WbMsgGetUserInfoReq();
        reqObj.userName = mUserInfoManager.getUserName();
        GetUserInfoHelper userInfoHelper = new GetUserInfoHelper(reqObj);
        userInfoHelper.setListener(mOnUserInfoDataReceivedListener);
        ApiHandler handlerApi = new ApiHandler();
        handlerApi.sendAsync("requestGetUserInfo", userInfoHelper);
    }

    final void upgradeOkUpdateData() {
        // 刷新用户信息和升级奖励列表
        requestGetUserInfo();
        // Reloads the award and task lists, which also resets isAllTaskCompleted for the new
        // level.
        requestUpgradeAwardTask();
    }
}
