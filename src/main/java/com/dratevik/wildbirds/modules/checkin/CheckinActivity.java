/*
 * Runs the daily check-in screen: a calendar of past check-ins, a check-in button, an
 * everyday-reminder toggle and an embedded daily video recommendation. On create it requests the
 * check-in list if the user is logged in. Otherwise it listens for the login broadcast and starts
 * login, then loads the list on success or closes on cancel. Both network calls go through
 * ApiHandler.sendAsync and report to listeners that switch to the UI thread before touching views.
 * The reminder flag and the last check-in time are kept in the "config" shared preferences.
 */
package com.dratevik.wildbirds.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.checkin.view.CheckinCalendarView;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.checkin.CheckinHelper;
import com.dratevik.wildbirds.modules.common.api.checkin.CheckinListData;
import com.dratevik.wildbirds.modules.common.api.checkin.GetCheckinListHelper;
import com.dratevik.wildbirds.modules.common.api.checkin.WbMsgCheckinDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class CheckinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key in "config" for the reminder toggle; isEveryDayNotify falls back to
     * DEFAULT_EVERYDAY_NOFITY when the key is unset.
     */
    public static final String KEY_EVERYDAY_NOTIFY = "key_everyday_notify_checkin";

    public static final boolean DEFAULT_EVERYDAY_NOFITY = true;

    /**
     * Holds System.currentTimeMillis() as a decimal string, written after each successful
     * check-in.
     */
    public static final String KEY_LAST_CHECKIN_TIME = "key_last_checkin_time";

    CheckinCalendarView mCalendarView;

    private Button mCheckinBtn;

    private ImageView mEveryDayNotifySelectStateIv;

    private UserInfoManager mUserInfoManager;

    private DataLoadingView mDataLoadingView;

    private DailyRecommendController mDailyRecommendController;

    private LinearLayout mDailyRecommendControllerView;

    private ApiHandler mApiHandler;

    @Override
    protected String getPageName() {
        return "Page_Checkin";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.X);
        this.initTitlebar();

        mCalendarView = (CheckinCalendarView) findViewById(R.id.aP);
        mCheckinBtn = (Button) findViewById(R.id.aO);
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mEveryDayNotifySelectStateIv = (ImageView) findViewById(R.id.aS);
        mDailyRecommendControllerView = (LinearLayout) findViewById(R.id.aQ);

        mCheckinBtn.setOnClickListener(this);
        findViewById(R.id.aR).setOnClickListener(this);

        // The loading state is shown before any request starts; dataLoadSuccess or loadError
        // replaces it once the list request answers.
        this.dataLoading();
        mDailyRecommendController = new DailyRecommendController(this);
        mDailyRecommendController.setPageName(getPageName());
        // The controller inflates its own view in its constructor and, when logged in, starts its
        // own recommendation request there; this line only attaches that view to the container.
        mDailyRecommendControllerView.addView(mDailyRecommendController.getContentView());

        mApiHandler = new ApiHandler();
        // The user service is looked up by the registry name "user_info" and cast to
        // UserInfoManager.
        mUserInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        if (mUserInfoManager.isLoggedIn()) {
            this.requestGetCheckinList();
        } else {
            // The receiver is registered before login starts, so the result broadcast is caught;
            // onDestroy unregisters it.
            WBBroadcastManager.registerLocalReceiver(mLoginBroadcastReceiver, new IntentFilter("action_login"));
            LoginEntry.startLogin(this);
        }
        // The reminder icon is set from the stored preference whether or not the user is logged
        // in.
        updateEverydayNotifySelectState(this.isEveryDayNotify());
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("签到");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginBroadcastReceiver);

        if (mCalendarView != null) {
            mCalendarView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the title-bar view gm both route through processMessage(102), and the default
        // back handling is not called directly.
        this.processMessage(102);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm: {
                this.processMessage(102);
                break;
            }
            case R.id.aO: {
                // The event is logged before the request is sent, so it counts taps, not
                // successful check-ins.
                StaUtils.trackPageEvent(getPageName(), "checkin");
                this.requestCheckin();
                break;
            }
            case R.id.aR: {
                this.switchEverydayNotify();
                // The icon is refreshed by reading the preference back rather than from a local
                // value.
                this.updateEverydayNotifySelectState(this.isEveryDayNotify());
                break;
            }
            default:
                break;
        }
    }

    /**
     * When checked in, the click listener is removed so the button cannot send another request,
     * and the checked-in background and text colour are applied. Otherwise the listener is
     * restored. Both branches set all three properties, so repeated calls always leave a
     * consistent state.
     */
    final void updateCheckinBtn(boolean isCheckin) {
        if (isCheckin) {
            mCheckinBtn.setOnClickListener(null);
            mCheckinBtn.setBackgroundResource(R.drawable.aB);
            mCheckinBtn.setTextColor(this.getResources().getColor(R.color.cy));
        } else {
            mCheckinBtn.setOnClickListener(this);
            mCheckinBtn.setBackgroundResource(R.drawable.aF);
            mCheckinBtn.setTextColor(this.getResources().getColor(R.color.cK));
        }
    }

    /**
     * Acts only when the server gives a non-blank current date and a non-empty history; otherwise
     * the button keeps its current state. Matching is exact string equality, so the current date
     * and the history entries must share one format for the button to be disabled.
     */
    final void updateCheckinBtn(String currentDate, List<String> checkinDateList) {
        if (!StringUtil.isBlank(currentDate) && checkinDateList != null && !checkinDateList.isEmpty()) {
            if (checkinDateList.contains(currentDate)) {
                updateCheckinBtn(true);
            } else {
                updateCheckinBtn(false);
            }
        }
    }

    private void updateEverydayNotifySelectState(boolean isSelect) {
        if (isSelect) {
            mEveryDayNotifySelectStateIv.setImageResource(R.drawable.aL);
        } else {
            mEveryDayNotifySelectStateIv.setImageResource(R.drawable.aM);
        }
    }

    private void switchEverydayNotify() {
        SharedPreferences prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flip starts from the current value, which defaults to true when unset, so the first
        // tap on a fresh install turns reminders off.
        editor.putBoolean(KEY_EVERYDAY_NOTIFY, !this.isEveryDayNotify());
        SharedPreferencesBridge.apply(editor);
    }

    private boolean isEveryDayNotify() {
        SharedPreferences prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_EVERYDAY_NOTIFY, DEFAULT_EVERYDAY_NOFITY);
    }

    private void requestCheckin() {
        CheckinHelper helper = new CheckinHelper();
        helper.setListener(mOnCheckinDataReceivedListener);
        // The label string names the request for ApiHandler; the result comes back through
        // mOnCheckinDataReceivedListener.
        mApiHandler.sendAsync("requestCheckin", helper);
    }

    final void requestGetCheckinList() {
        GetCheckinListHelper helper = new GetCheckinListHelper();
        helper.setListener(mOnGetCheckinListDataReceivedListener);
        mApiHandler.sendAsync("requestGetCheckinList", helper);
    }

    /**
     * Handles the check-in reply. On resultCode 0 it first saves the time, then on the UI thread
     * marks the calendar, disables the button and, if the first argument is a WbMsgCheckinDO,
     * shows an award reminder for it. On any other result, errorCode chooses which of two toasts
     * appears.
     */
    private OnDataReceivedListener mOnCheckinDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, final int errorCode, final Object... args) {
            if (resultCode == 0) {
                SharedPreferences pf = CheckinActivity.this.getSharedPreferences(
                        "config", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pf.edit();
                editor.putString(KEY_LAST_CHECKIN_TIME, String.valueOf(System.currentTimeMillis()));
                SharedPreferencesBridge.apply(editor);

                // If the calendar is null, the UI update is skipped entirely, although the
                // check-in time has already been saved.
                if (mCalendarView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCalendarView.update(true);
                            updateCheckinBtn(true);

                            // A successful reply with no arguments, or with a first argument of
                            // another type, still updates the calendar and button but shows no
                            // award.
                            if (args != null && args.length > 0) {
                                Object object = args[0];
                                if (object instanceof WbMsgCheckinDO) {
                                    WbMsgCheckinDO wbMsgCheckinDO = (WbMsgCheckinDO) object;
                                    AwardRemindManager awardRemind = new AwardRemindManager();
                                    awardRemind.showAwardRemind(CheckinActivity.this, wbMsgCheckinDO);
                                }
                            }
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1224: already checked in today
                        if (errorCode == -1224) {
                            UiUtils.showToast(CheckinActivity.this, "您已签到过啦", UiUtils.TOAST_SUCCESS);
                        } else {
                            UiUtils.showToast(CheckinActivity.this, "签到失败", UiUtils.TOAST_FAIL);
                        }
                    }
                });
            }
        }
    };

    private void dataLoading() {
        mDataLoadingView.dataLoading();
    }

    final void dataLoadSuccess() {
        mDataLoadingView.dataLoadSuccess();
    }

    final void loadError() {
        mDataLoadingView.loadError();
    }

    /**
     * Handles the check-in list reply. On success, the first argument is cast to CheckinListData,
     * which drives both the button state and the calendar, and then the loading view is dismissed.
     * On any other result, only the error state is shown.
     */
    private OnDataReceivedListener mOnGetCheckinListDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, final int errorCode, final Object... args) {
            if (resultCode == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckinListData checkinListData = (CheckinListData) args[0];
                        // The button and the calendar are both fed the same current date and
                        // history, so they agree.
                        updateCheckinBtn(checkinListData.currentDate, checkinListData.checkinDates);
                        mCalendarView.update(checkinListData.currentDate, false, checkinListData.checkinDates);
                        dataLoadSuccess();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadError();
                    }
                });
            }
        }
    };

    /**
     * An "action" extra of login_success loads the check-in list. Otherwise, an isCancel extra of
     * true closes the screen, and any other broadcast is ignored.
     */
    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                CheckinActivity.this.requestGetCheckinList();
            } else if (intent.getBooleanExtra("isCancel", false)) {
                CheckinActivity.this.finish();
            }
        }
    };
}
