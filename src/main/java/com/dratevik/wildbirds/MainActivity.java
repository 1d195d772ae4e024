/*
 * Hosts the app's five-tab main screen on a FragmentTabHost: four tabs show fragments, while the
 * middle tab is intercepted to open IssueActivity. onCreate builds the tabs, switches to the tab
 * named in the intent, starts an update check and a splash request, may show an invite-code
 * dialog, and registers a local receiver that onDestroy unregisters. The tab listener keeps each
 * tab's ToggleButton checked state in step with the selected tab, and the receiver and onResume
 * refresh a dot on the profile tab from the notify counts. mIsActivityResuming, set in onResume
 * and cleared in onPause, decides whether gotoFragment switches tabs at once or waits on a
 * background thread.
 */
package com.dratevik.wildbirds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.update.UpdateManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.splash.SplashHelper;
import com.dratevik.wildbirds.modules.common.api.splash.WbMsgSplashReq;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.ExchangeInviteCodeHelper;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.WbMsgExchangeInviteCodeReq;
import com.dratevik.wildbirds.modules.guide.GuideVideoActivity;
import com.dratevik.wildbirds.modules.home.HomeFragment;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.profile.ProfileFragment;
import com.dratevik.wildbirds.modules.update.UpdateCallback;
import com.dratevik.wildbirds.modules.update.UpdateDelegate;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.ForestFragment;
import com.dratevik.wildbirds.modules.video.VideoCategoryListFragment;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;
import com.dratevik.wildbirds.utils.picasso.WbPicassoManager;

public class MainActivity extends BaseFragmentActivity {
	private static final String TAG = "MainActivity";

	/**
	 * Intent extra keys read by onCreate and onNewIntent; a missing index extra falls back to 0,
	 * the home tab.
	 */
	public static final String KEY_FRAGMENT_INDEX = "fragIndex";
	public static final String KEY_NEED_EXCHANGE_INVITE_CODE = "key_need_exchange_invite_code";

	/**
	 * Each title is both the tab spec tag and the label text, and each index is the tab's position
	 * in the order initView adds them.
	 */
	public static final String PAGE_HOME= "鸟瞰";
	public static final int PAGE_HOME_INDEX = 0;
	public static final String PAGE_UGC = "林子";
	public static final int PAGE_UGC_INDEX = 1;
	public static final String PAGE_ISSUE = "发布";
	public static final int PAGE_ISSUE_INDEX = 2;
	public static final String PAGE_INFOMATION = "视频";
	public static final int PAGE_INFOMATION_INDEX = 3;
    public static final String PAGE_PROFILE = "鸟巢";
    public static final int PAGE_PROFILE_INDEX = 4;

    /**
     * Volatile because the polling thread in gotoFragment reads it while onResume and onPause
     * write it on the UI thread.
     */
    public volatile boolean mIsActivityResuming = false;

    private UserInfoManager mUserInfoManager;
    private NofityManager mNofityManager;

    /**
     * Indexed by tab position; entry 2, the issue tab, has no fragment class, and initView gives
     * that tab an interceptor that starts IssueActivity.
     */
    @SuppressWarnings("rawtypes")
	private Class[] mFragmentArray = { HomeFragment.class, ForestFragment.class, null,
        VideoCategoryListFragment.class, ProfileFragment.class };

    /**
     * String resources used as the ToggleButton's off and on text for each tab position; positions
     * 1 and 2 share the same pair.
     */
    private int[] mTabIconNormal = new int[] {R.string.bN, R.string.bT, R.string.bT, R.string.bV, R.string.bR};
    private int[] mTabIconSelected = new int[] {R.string.bO, R.string.bU, R.string.bU, R.string.bW, R.string.bS};
	private String[] mTextviewArray = new String[] { PAGE_HOME, PAGE_UGC, PAGE_ISSUE, PAGE_INFOMATION, PAGE_PROFILE };

	private int mDefaultTabIndex = 0;
	FragmentTabHost mTabHost;

	/**
	 * Last tab index seen by mTabChangeListener; it starts at 0 to match mDefaultTabIndex, so the
	 * first switch unchecks the home icon.
	 */
	int mCurrentIndex;

    /**
     * The dot inside the profile tab's indicator, captured by getTabItemView; it stays null until
     * initView runs, which updateMsgNotifyView checks.
     */
    private View mMsgNotifyView;

    
    private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            if (mTabHost != null) {
                // 调整图标状态
                int oldIndex = mCurrentIndex;
                mCurrentIndex = mTabHost.getCurrentTab();

                changeTabIconState(oldIndex, mCurrentIndex);
            }


            if (mCurrentIndex == PAGE_PROFILE_INDEX) {
                requestNotifyCount();
            }
        }
    };
    
    /**
     * Receives the invite-code exchange result: what 0 is success, while -1237, -1238 and -1239
     * are specific refusals that each show a toast; any other value shows nothing.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int category, final int what, final Object... obj) {

            // Results arriving after the activity has begun finishing are dropped; the rest are
            // posted to the UI thread so the toast is shown there whatever thread delivers them.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MainActivity attachedActivity = MainActivity.this;

                    String msg = null;

                    switch (what) {
                        case 0: {
                            // The reward amounts go into the message only when the first argument
                            // is a WbMsgAwardDO; otherwise the plain success text is used.
                            if (obj != null && obj.length > 0) {
                                Object ret = obj[0];
                                if (ret != null && ret instanceof WbMsgAwardDO && ret != null) {
                                    WbMsgAwardDO awardDO = (WbMsgAwardDO) ret;
                                    msg = "兑换成功，奖励金币" + awardDO.awardCoin + "，经验值" + awardDO.experience;
                                }
                            }

                            if (msg == null) {
                                msg = "兑换成功";
                            }

                            UiUtils.showToast(attachedActivity, msg, Toast.LENGTH_LONG);
                        }
                            break;
                        case -1239:
                            msg = "不能兑换您自己的邀请码";
                            UiUtils.showToast(attachedActivity, msg, Toast.LENGTH_LONG);
                            break;
                        case -1238:
                            msg = "无效的邀请码";
                            UiUtils.showToast(attachedActivity, msg, Toast.LENGTH_LONG);
                            break;
                        case -1237:
                            msg = "您已经兑换过邀请码了";
                            UiUtils.showToast(attachedActivity, msg, Toast.LENGTH_LONG);
                            break;

  
                    }
                }
            });
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bB);

        // Closes the guide video screen if it is still open; any Throwable from the lookup or from
        // finish is swallowed so this screen still starts.
        try {
            Activity activity = WBActivityManager.getActivity(GuideVideoActivity.class.getName());
            if (activity != null) {
                activity.finish();
            }
        } catch(Throwable e) {

        }

        // Both managers are fetched before initView and before any tab change, because
        // requestNotifyCount and updateMsgNotifyView use them without null checks.
        ServiceProxy serviceProxy = ServiceProxyFactory.getBaseProxy();
        mUserInfoManager = (UserInfoManager) serviceProxy.getService("user_info");
        mNofityManager = (NofityManager) serviceProxy.getService("notify");

		initView();

        // onResume has not run yet, so a differing index takes gotoFragment's waiting path.
        // Example: fragIndex 4 with tab 0 showing starts the polling thread, and the switch to
        // profile happens once onResume sets the flag.
        int index = getIntent().getIntExtra(KEY_FRAGMENT_INDEX, 0);
        boolean needExchangeInviteCode = getIntent().getBooleanExtra(KEY_NEED_EXCHANGE_INVITE_CODE, false);

        if (getCurrentTab() == index) {

        } else {
            gotoFragment(index, null);
        }

        checkUpdate();
        requestSplash();

        if (needExchangeInviteCode) {
            showExchangeInviteCodeDialog();
        }


        // Paired with the unregister call in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mNotifyMsgChangedReceiver, new IntentFilter("action_notify_count_changed"));
	}

    private void checkUpdate() {

        ServiceProxy serviceProxy = ServiceProxyFactory.getBaseProxy();
        UpdateManager updateManager = (UpdateManager)serviceProxy.getService("update");

        UpdateDelegate update = new UpdateDelegate();
        updateManager.runDelegate(this, update, new UpdateCallback(false));

    }

    private void requestSplash() {
        WbMsgSplashReq msgSplashReq = new WbMsgSplashReq();
        ApiHandler handler = new ApiHandler();
        // No listener is set on this helper here, so nothing in this class handles the splash
        // reply.
        handler.sendAsync("requestSplash", new SplashHelper(msgSplashReq));
    }

    /**
     * Guests get no request; the count is fetched only for a logged-in user.
     */
    final void requestNotifyCount() {

        // 如果用户已登录, 则请求通知数量
        if (mUserInfoManager.isLoggedIn()) {
            mNofityManager.requestNotifyCount();
        }
    }

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// R.id.fd is the container the tab host fills with the selected fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fd);
        if (mTabChangeListener != null) {
            mTabHost.setOnTabChangedListener(mTabChangeListener);
        }

		// Runs for indices 0 to 4, one per tab. The issue tab also gets a floating 42dp image,
		// centred at the bottom with a 7dp margin.
		for (int i = 0; i < PAGE_PROFILE_INDEX + 1; i++) {
		    if (i != PAGE_ISSUE_INDEX) {
                TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
                mTabHost.addTab(tabSpec, mFragmentArray[i], null);
			} else {

                ImageView floatingView = new ImageView(this);
                floatingView.setImageResource(R.drawable.gt);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(42), UiUtils.dpToPx(42));
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                layoutParams.bottomMargin = UiUtils.dpToPx(7);

                TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
                mTabHost.addTabWithFloatingIndicator(tabSpec, mFragmentArray[i], null, floatingView, layoutParams);
                // Selecting index 2 runs this interceptor, which opens IssueActivity with a custom
                // transition.
                mTabHost.addInterceptTab(PAGE_ISSUE_INDEX, new FragmentTabHost.ITabInterceptor() {
                    @Override
                    public void onTabIntercepted(int index) {
                        Intent intent = new Intent(MainActivity.this, IssueActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.k, R.anim.p);
                    }
                });
            }
		}

        mTabHost.setCurrentTab(mDefaultTabIndex);
        // Equal indices make changeTabIconState check the default tab's button, which would
        // otherwise start unchecked like every other one.
        changeTabIconState(mDefaultTabIndex, mDefaultTabIndex);
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.df, null);

        ToggleButton imageViewImg = (ToggleButton) view.findViewById(R.id.nT);
		TextView textViewText = (TextView) view.findViewById(R.id.nV);

        // A ToggleButton shows its on text when checked, so the selected resource appears only on
        // the current tab once changeTabIconState checks it.
        imageViewImg.setTextOn(WBApplication.getAppContext().getString(mTabIconSelected[index]));
        imageViewImg.setTextOff(WBApplication.getAppContext().getString(mTabIconNormal[index]));
        imageViewImg.setChecked(false);

		textViewText.setText(mTextviewArray[index]);

        // Only the profile indicator's dot is kept, for updateMsgNotifyView.
        if (index == PAGE_PROFILE_INDEX) {
            mMsgNotifyView = view.findViewById(R.id.nU);
        }

		return view;
	}

	final void changeTabIconState(int oldIndex, int currentIndex) {
        if (mTabHost == null) {
            return;
        }

        // With equal indices both lookups below return the same button, which is set unchecked and
        // then checked, so it ends checked. With (1, 3), tab 1 is unchecked and tab 3 checked. A
        // missing view or button returns early and leaves every state as it was.
        if (oldIndex == currentIndex) {
            View oldView = mTabHost.getTabWidget().getChildTabViewAt(oldIndex);
            if (oldView == null) {
                return;
            }
            ToggleButton hglitImg = (ToggleButton) oldView.findViewById(R.id.nT);
            hglitImg.setChecked(true);

        }

        View oldView = mTabHost.getTabWidget().getChildTabViewAt(oldIndex);
        View currentView = mTabHost.getTabWidget().getChildTabViewAt(currentIndex);
        if (oldView == null || currentView == null) {
            return;
        }

        ToggleButton oldImg = (ToggleButton) oldView.findViewById(R.id.nT);
        ToggleButton curImg = (ToggleButton) currentView.findViewById(R.id.nT);

        if (oldImg == null || curImg == null) {
            return;
        }

        oldImg.setChecked(false);
        curImg.setChecked(true);
	}

    /**
     * Finds the tab host lazily if called before initView, and reports 0 when there is none.
     */
    public int getCurrentTab() {
        if (mTabHost == null) {
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        }
        return mTabHost != null ? mTabHost.getCurrentTab() : 0;
    }

    public void setCurrentTab(int index) {
        if (mTabHost == null) {
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        }

        if (mTabHost != null) {
            mTabHost.setCurrentTab(index);
        }
    }

    final void updateMsgNotifyView() {

        if (mMsgNotifyView != null) {

            // 用户未登陆
            if (!mUserInfoManager.isLoggedIn()) {
                mMsgNotifyView.setVisibility(View.GONE);
                return;
            }

            long msgCount = mNofityManager.getNotifyCount();
            long privateLetterCount = mNofityManager.getPrivateLetterCount();
            // Example: 0 notifications and 2 private letters still show the dot; it is hidden only
            // when both counts are 0 or the user is logged out.
            if (msgCount > 0 || privateLetterCount > 0) {
                mMsgNotifyView.setVisibility(View.VISIBLE);
            } else {
                mMsgNotifyView.setVisibility(View.GONE);
            }
        }

    }

	@Override
	protected void onResume() {
        super.onResume();

        // Setting the flag releases any polling thread started by gotoFragment.
        mIsActivityResuming = true;

        requestNotifyCount();
        updateMsgNotifyView();

	}

	
	@Override
	protected void onPause() {

        super.onPause();
        // Once cleared, later gotoFragment calls wait for the next onResume instead of switching
        // at once.
        mIsActivityResuming = false;
	}

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WBBroadcastManager.unregisterLocalReceiver(mNotifyMsgChangedReceiver);

        // Cancels image requests through WbPicassoManager when the screen goes away.
        WbPicassoManager.cancelAll();
    }

	@Override
	protected void onResumeDelegate() {
	}

	@Override
	protected void onPauseDelegate() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Starts at 0, so the first back press on the home tab always shows the toast.
	 */
	private long mLastBackPressTime;

	@Override
	public void onBackPressed() {
        if (getCurrentTab() != MainActivity.PAGE_HOME_INDEX) {
            setCurrentTab(MainActivity.PAGE_HOME_INDEX);
        } else {
            long currentBackPressTime = System.currentTimeMillis();
            // Example: a press at t followed by one at t+1500 ms exits, since 1500 < 2000; a
            // second press at t+2500 ms shows the toast again and restarts the window.
            if (currentBackPressTime - mLastBackPressTime < 2 * 1000) {
                finish();
                WBActivityManager.exitApp();
            } else {
                UiUtils.showToast(this, "再点击一次退出", Toast.LENGTH_LONG);
                mLastBackPressTime = System.currentTimeMillis();
            }
        }
	}

	/**
	 * Switches at once while resumed; otherwise a thread polls the flag every 20 ms and then posts
	 * setCurrentTab to the UI thread. The bundle argument is not read.
	 */
	public void gotoFragment(final int index, Bundle bundle) {
        if (getCurrentTab() != index) {
            if (mIsActivityResuming) {
                setCurrentTab(index);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (!mIsActivityResuming) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (mIsActivityResuming) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setCurrentTab(index);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // The tab index and the invite-code flag are read from a new intent as in onCreate.
        int index = intent.getIntExtra(KEY_FRAGMENT_INDEX, 0);

        if (getCurrentTab() == index) {

        } else {
            gotoFragment(index, null);
        }

        if (intent.getBooleanExtra(KEY_NEED_EXCHANGE_INVITE_CODE, false)) {
            showExchangeInviteCodeDialog();
        }
    }

    private void showExchangeInviteCodeDialog() {
        // The positive button closes the dialog only when a request was sent, so blank or
        // non-numeric input leaves it open for another try; cancel always closes it.
        final CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setEditHeight(UiUtils.dpToPx(60));
        dialog.setHint("请输入好友给您的邀请码");
        dialog.setPositiveBtn("兑换");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toDismiss = requestExchangeInviteCode(dialog.getContent());

                if (toDismiss) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when the request was dispatched. Example: "" or "12a" shows an error toast
     * and returns false, while "12345" becomes 12345, is sent, and returns true, with the reply
     * handled later by mOnDataReceivedListener. The Throwable catch also covers failures while
     * building or sending the request.
     */
    final boolean requestExchangeInviteCode(String inviteCodeString) {
        boolean result = false;
        String errorMsg = null;

        if (StringUtil.isBlank(inviteCodeString)) {
            errorMsg = "请输入邀请码";
            UiUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
        } else if (!StringUtil.isNumeric(inviteCodeString)) {
            errorMsg = "邀请码无效";
            UiUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
        } else {
            try {
                WbMsgExchangeInviteCodeReq msgReq = new WbMsgExchangeInviteCodeReq();
                // The code is parsed as decimal, so a leading 0 is ignored.
                // Values beyond the long range throw. That failure is caught below and
                // reported as an invalid code.
                msgReq.inviteCode = Long.parseLong(inviteCodeString, 10);

                ExchangeInviteCodeHelper exchangeInviteCodeHelper = new ExchangeInviteCodeHelper(msgReq);
                exchangeInviteCodeHelper.setListener(mOnDataReceivedListener);
                ApiHandler apiHandler = new ApiHandler();
                apiHandler.sendAsync("requestExchangeInviteCode", exchangeInviteCodeHelper);

                result = true;
            } catch(Throwable e) {
                WBLog.logException(e);
                errorMsg = "邀请码无效";
                UiUtils.showToast(this, errorMsg, Toast.LENGTH_LONG);
            }


        }

        return result;
    }
	
	/**
	 * Runs on the "action_notify_count_changed" local broadcast to refresh the profile dot.
	 */
	private BroadcastReceiver mNotifyMsgChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgNotifyView();
        }
    };
	
}
