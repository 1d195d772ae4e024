/*
 * Settings screen that maps row clicks to actions: clearing caches on a worker thread, replaying
 * the guide or splash video, opening the about, feedback and password pages, logging out, sharing
 * an invite and exchanging an invite code. onCreate builds mHandler and mSp before initView,
 * because row visibility and the notification switch read the "config" preferences. An exchange
 * flows from the edit dialog into requestExchangeInviteCode, which validates the code and sends it
 * asynchronously, and then into mOnDataReceivedListener, which posts its UI changes onto mHandler.
 * The notification switch and a finished exchange both write their state back to the same
 * preferences.
 */
package com.dratevik.wildbirds.modules.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.cache.FileCache;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.about.AboutActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.ExchangeInviteCodeHelper;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.WbMsgExchangeInviteCodeReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.feedback.FeedbackActivity;
import com.dratevik.wildbirds.modules.guide.GuideVideoActivity;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.RetrievePwdStepOneActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashManager;
import com.dratevik.wildbirds.modules.splash.SplashVideoActivity;
import com.dratevik.wildbirds.modules.user.task.TaskUtils;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.ui.widget.switchbutton.SwitchButton;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;

/**
 * This activity is itself the click listener for the back button and for each row set up in
 * initTitlebar and initView, and onClick dispatches on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source tag handed to LoginEntry.startLoginFrom when the user logs out here.
     */
    public static final String FROM_SETTING = "from_setting";

    /**
     * Both keys live in the "config" preferences and default to true when absent: the first holds
     * the message-notification switch, the second whether the invite-code row is shown.
     */
    public static final String KEY_MSG_NOTIFY_SWITCH = "key_msg_notify_switch";
    public static final String KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY = "is_show_exchange_invitecode_notify";

    /**
     * Invite-code row, hidden once an exchange succeeds or the server reports that one was already
     * made.
     */
    private View mExchangeInviteCodeIfv;
    private SwitchButton mNotifyMsgSb;

    /**
     * Created in onCreate and destroyed in onDestroy; the exchange callback posts its UI updates
     * here.
     */
    SafeHandler mHandler;
    SharedPreferences mSp;

    // clears the caches, run on a worker thread
    private Runnable mClearCacheRunnable = new Runnable() {
        // The three deleteFile steps each sit in their own try block, so an error in one is logged
        // and the later ones still run.
        @Override
        public void run() {
            FileCache.getExternalCache().clearAll();
            FileCache.getFilesDirCache().clearAll();
            // clear temporary images and logs on external storage
            try {
                // Built from the external storage root; for example, a root of /storage/emulated/0
                // gives /storage/emulated/0/wildbirds/image/tmp/.
                String path = Environment.getExternalStorageDirectory() + "/wildbirds/image/tmp/";
                File cacheFile = new File(path);
                deleteFile(cacheFile);
            } catch (Throwable e) {
                WBLog.logException(e);
            }

            try {
                String path = Environment.getExternalStorageDirectory() + "/wildbirds/log/";
                File cacheFile = new File(path);
                deleteFile(cacheFile);
            } catch (Throwable e) {
                WBLog.logException(e);
            }

            // clear cache of picasso
            try {
                // Unlike the two paths above, this folder is resolved against the app's internal
                // cache directory.
                File picassoCacheFolder = new File(getApplicationContext().getCacheDir(), "picasso-cache");
                deleteFile(picassoCacheFolder);
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Page_Setting";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cV);
        // mHandler must exist before any exchange result arrives, since the callback posts onto
        // it.
        mHandler = new SafeHandler();
        // Mode 0 is Context.MODE_PRIVATE; this one "config" file backs both keys declared above.
        mSp = getSharedPreferences("config", 0);
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("设置");
        // The gm view is made visible and routed to onClick, where it calls processMessage(101).
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        findViewById(R.id.mW).setOnClickListener(this);
        findViewById(R.id.mP).setOnClickListener(this);

        // 视情况显示"视频引导页"和"启动页"
        if (supportVideoSplash()) {
            findViewById(R.id.mT).setVisibility(View.VISIBLE);
            findViewById(R.id.mU).setVisibility(View.VISIBLE);
            findViewById(R.id.mT).setOnClickListener(this);
        }
        // The splash-video rows need isHighResolution to be true and a stored video path, while
        // the guide rows need only the former, so the guide rows can appear without the splash
        // ones.
        if (hasSplashVideo()) {
            findViewById(R.id.na).setVisibility(View.VISIBLE);
            findViewById(R.id.nb).setVisibility(View.VISIBLE);
            findViewById(R.id.na).setOnClickListener(this);
        }
        findViewById(R.id.mO).setOnClickListener(this);
        findViewById(R.id.mS).setOnClickListener(this);
        findViewById(R.id.mY).setOnClickListener(this);
        findViewById(R.id.mX).setOnClickListener(this);
        findViewById(R.id.mQ).setOnClickListener(this);
        findViewById(R.id.mV).setOnClickListener(this);
        mExchangeInviteCodeIfv = findViewById(R.id.mR);
        mNotifyMsgSb = (SwitchButton) findViewById(R.id.mZ);
        // The invite-code row stays visible until a code has been exchanged successfully;
        // the exchange callback stores false under this key.
        final boolean isShowExchangeInviteCodeIfv = mSp.getBoolean(KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY, true);
        if (isShowExchangeInviteCodeIfv) {
            mExchangeInviteCodeIfv.setVisibility(View.VISIBLE);
        } else {
            mExchangeInviteCodeIfv.setVisibility(View.GONE);
        }

        // The saved state is restored before the listener is attached, so restoring it does not
        // trigger a write back to preferences.
        mNotifyMsgSb.setCheckedImmediately(mSp.getBoolean(KEY_MSG_NOTIFY_SWITCH, true));
        mNotifyMsgSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle overwrites the stored value, which the next initView reads back.
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean(KEY_MSG_NOTIFY_SWITCH, isChecked);
                SharedPreferencesBridge.apply(editor);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.destroy();
    }

    @Override
    public void onClick(View v) {
        // Every row case logs a page event under getPageName() before acting, except the
        // splash-video row and the back button.
        switch (v.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.mW:
                StaUtils.trackPageEvent(getPageName(), "focuseWeiXin");
                jumpWechatProfile();
                break;
            case R.id.mP:
                StaUtils.trackPageEvent(getPageName(), "clearCache");
                // 清除本地缓存信息
                clearCache();
                break;
            case R.id.mT:
                StaUtils.trackPageEvent(getPageName(), "userGuide");
                // 启动引导界面
                firstStartVideo();
                break;
            case R.id.na:
                // 启动动态启动页
                splashVideo();
                break;
            case R.id.mO:
                StaUtils.trackPageEvent(getPageName(), "about");
                // 跳转到“关于”界面
                about();
                break;
            case R.id.mS:
                StaUtils.trackPageEvent(getPageName(), "feedback");
                // 反馈
                feedback();
                break;
            case R.id.mY:
                StaUtils.trackPageEvent(getPageName(), "changePassword");
                modifyPwd();
                break;
            case R.id.mX:
                StaUtils.trackPageEvent(getPageName(), "logout");
                // 退出
                logout();
                break;
            case R.id.mQ:
                // 兑换邀请码
                StaUtils.trackPageEvent(getPageName(), "exchangeInviteCode");
                exchangeInviteCode();
                break;
            case R.id.mV:
                // 邀请好友
                StaUtils.trackPageEvent(getPageName(), "inviteFriends");
                inviteFriends();
                break;
        }
    }

    // 复制微信公众号名称到剪贴板
    private void jumpWechatProfile() {
        final String serviceCode = "示例公众号";
        try {
            // Any exception from the clipboard service is caught silently, and in that case the
            // success toast is not shown.
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData cm = ClipData.newPlainText(null, serviceCode);
            cmb.setPrimaryClip(cm);
            UiUtils.showToast(this, "公众号已复制，请在微信中查找公众号并关注", UiUtils.TOAST_SUCCESS);
        } catch (Throwable e) {
        }
    }

    // 清除缓存
    private void clearCache() {
        // 启用个线程来清理
        IThread threadProxy = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
        // The runnable is queued on the thread service fetched under the "thread" key, and the
        // toast below appears right away without waiting for the deletion.
        threadProxy.execute(mClearCacheRunnable, "clearCacheRunnable");
        UiUtils.showToast(this, "已清除", UiUtils.TOAST_SUCCESS);
    }

    // 直接启动视频引导
    private void firstStartVideo() {
        GuideVideoActivity.gotoPlayVido(this, "setting");
    }

    private void splashVideo() {
        // The path comes from the same temp_splash service that hasSplashVideo checked when
        // deciding whether to show this row.
        SplashManager manager = (SplashManager) ServiceProxyFactory.getBaseProxy().getProxy("temp_splash");
        SplashVideoActivity.gotoPlayVideo(this, manager.getVideoPath(), "setting");
    }

    // 关于
    private void about() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private boolean supportVideoSplash() {
        return ((SplashManager) ServiceProxyFactory.getBaseProxy().getProxy("temp_splash")).isHighResolution();
    }

    private boolean hasSplashVideo() {
        SplashManager manager = (SplashManager) ServiceProxyFactory.getBaseProxy().getProxy("temp_splash");
        // Both conditions are needed; with a null video path the splash rows are not made visible,
        // even when isHighResolution is true.
        return manager.isHighResolution() && manager.getVideoPath() != null;
    }

    // 删除文件或目录
    private void deleteFile(File cacheFile) {
        // A null or nonexistent path returns at once, so clearing an already empty location does
        // nothing.
        if (cacheFile == null || !cacheFile.exists()) {
            return;
        }
        try {
            if (cacheFile.isFile()) {
                cacheFile.delete();
            } else if (cacheFile.isDirectory()) {
                File[] subFiles = cacheFile.listFiles();
                // listFiles returns null when the directory cannot be read; such a directory, like
                // an empty one, gets a direct delete attempt.
                if (subFiles == null || subFiles.length == 0) {
                    cacheFile.delete();
                } else {
                    // Children go first because File.delete removes only empty directories; for
                    // example, for tmp holding a.png and sub/b.png, both files are deleted, then
                    // sub, then tmp last.
                    for (File subFile : subFiles) {
                        deleteFile(subFile);
                    }
                    cacheFile.delete();
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }


    // modify password
    private void modifyPwd() {
        RetrievePwdStepOneActivity.gotoModifyPwdPage(this);
    }

    // logout
    private void logout() {
        // Order matters: the session is cleared, the other activities are finished through
        // finishAllExcept, and login is started from this activity before it finishes itself.
        UserInfoManager manager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        manager.logout();
        WBActivityManager.finishAllExcept(getClassName());
        LoginEntry.startLoginFrom(this, FROM_SETTING);
        UiUtils.showToast(this, "退出成功", UiUtils.TOAST_FAIL);
        finish();
    }

    // feedback
    private void feedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    // invite friends
    private void inviteFriends() {
        TaskUtils.shareInvite(this);
    }

    // exchange invite code
    private void exchangeInviteCode() {
        final CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setHint("请输入邀请码: ");
        // The positive button dismisses the dialog and then passes the raw text to
        // requestExchangeInviteCode, which does all the checking; the negative button only
        // dismisses.
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String content = dialog.getContent();
                requestExchangeInviteCode(content);
            }
        }).setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 兑换邀请码
     */
    final void requestExchangeInviteCode(String content) {
        // A blank entry prompts for a code, and a non-numeric entry is rejected, so only those
        // that pass isNumeric reach Long.parseLong below.
        if (StringUtil.isBlank(content)) {
            UiUtils.showToast(this, "请输入邀请码", UiUtils.TOAST_FAIL);
            return;
        } else if (!StringUtil.isNumeric(content)) {
            UiUtils.showToast(this, "邀请码无效", UiUtils.TOAST_FAIL);
            return;
        }

        try {
            WbMsgExchangeInviteCodeReq request = new WbMsgExchangeInviteCodeReq();
            // The code is read as decimal; a value too large for a long throws and is reported
            // without sending.
            request.inviteCode = Long.parseLong(content);
            // The listener is set before sendAsync so that the result, sent under the tag
            // requestExchangeInviteCode, reaches mOnDataReceivedListener; this method returns
            // without waiting.
            ExchangeInviteCodeHelper apiHelper = new ExchangeInviteCodeHelper(request);
            apiHelper.setListener(mOnDataReceivedListener);
            new ApiHandler().sendAsync("requestExchangeInviteCode", apiHelper);
        } catch (Throwable e) {
            WBLog.logException(e);
            UiUtils.showToast(this, "邀请码无效", UiUtils.TOAST_FAIL);
        }
    }

    /**
     * Only errCode decides the outcome and errCategory is ignored; results arriving while the
     * activity is finishing are dropped, and the rest are posted to mHandler for the UI changes.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int errCategory, final int errCode, final Object... obj) {
            if (isFinishing()) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any errCode without a case below is ignored, with no toast and no change.
                    switch (errCode) {
                        case 0:
                            // Storing false makes initView hide the row on every later visit, not
                            // just in this session.
                            mExchangeInviteCodeIfv.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = mSp.edit();
                            editor.putBoolean(KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY, false);
                            SharedPreferencesBridge.apply(editor);
                            // A reward reminder is shown only when the first extra argument is a
                            // WbMsgAwardDO; missing or other extras skip it without error.
                            if (obj != null && obj.length > 0) {
                                Object object = obj[0];
                                if (object != null && object instanceof WbMsgAwardDO) {
                                    WbMsgAwardDO awardDO = (WbMsgAwardDO) object;
                                    AwardRemindManager awardRemindManager = new AwardRemindManager();
                                    awardRemindManager.showAwardRemind(SettingActivity.this, awardDO);
                                }
                            }
                            break;

                        // An invalid code only shows a toast and leaves the row visible, so
                        // another code can be entered.
                        case -1238:
                            UiUtils.showToast(SettingActivity.this, "无效的邀请码", UiUtils.TOAST_FAIL);
                            break;

                        case -1237:
                            UiUtils.showToast(SettingActivity.this, "您已经兑换过邀请码了", UiUtils.TOAST_FAIL);
                            // Nothing is left to exchange, so the row goes as after a success.
                            mExchangeInviteCodeIfv.setVisibility(View.GONE);
                            SharedPreferencesBridge.apply(mSp.edit().putBoolean(KEY_SHOW_EXCHANGE_INVITECODE_NOTIFY, false));
                            break;

                        // Entering one's own code also leaves the row in place.
                        case -1239:
                            UiUtils.showToast(SettingActivity.this, "不能兑换您自己的邀请码", UiUtils.TOAST_FAIL);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    };

}
