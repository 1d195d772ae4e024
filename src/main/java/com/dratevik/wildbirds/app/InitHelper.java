/*
 * Builds the app's startup work as job objects and hands them to AppInitializer in two flows. The
 * first is an InitFlow of one-off jobs: crash handling, security init, the network receiver,
 * analytics, image-loader and player flags, the message queue, a server-list request and the
 * daemon service. The second is a LifecycleInitFlow named "Activity flow", whose jobs each have a
 * run and a destroy step. The job objects and their captured managers are created with the
 * InitHelper instance; their work happens only when a flow calls them after init() has registered
 * them. registerReceiverJob hooks loginReceiver to the local "action_login" broadcast, and on a
 * successful login that receiver refreshes user-related data, may queue a background avatar copy
 * through uploadWxAvatar, and may open the nickname screen; userDataListener writes the fetched
 * profile back into the user info manager.
 */
package com.dratevik.wildbirds.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;
import com.dratevik.android.WBSecurity;
import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.deamon.DeamonService;
import com.dratevik.wildbirds.app.init.AppInitializer;
import com.dratevik.wildbirds.app.init.IInitJob;
import com.dratevik.wildbirds.app.init.ILifecycleInitJob;
import com.dratevik.wildbirds.app.init.IProcessSelector;
import com.dratevik.wildbirds.app.init.InitFlow;
import com.dratevik.wildbirds.app.init.LifecycleInitFlow;
import com.dratevik.wildbirds.app.receiver.NetworkReceiver;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.getsrvlist.GetSrvIpListHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.api.user.invitecode.GetInviteCodeHelper;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.mq.MqEntry;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.modules.user.ShareSnsManager;
import com.dratevik.wildbirds.modules.user.info.SetUsernickAcitivity;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.modules.video.VideoLabelManager;
import com.dratevik.wildbirds.utils.DeviceUtils;
import com.dratevik.wildbirds.utils.DownloadUtils;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.pragma.Pragma;

/**
 * 注册应用启动初始化任务和生命周期任务
 */
public class InitHelper {

    public static final String TAG = "Init Process";

    /**
     * Captured once from WBApplication when InitHelper is constructed; networkChangedJob,
     * crashReportJob, startServiceJob and the delayed nickname launch all use this stored value
     * rather than reading the context again.
     */
    Context context = WBApplication.getAppContext();

    /**
     * Jobs given this selector are limited to the process named "com.dratevik.wildbirds". The
     * crash handler and crash report jobs are registered with null instead.
     */
    private final IProcessSelector processSelector = new IProcessSelector() {
        @Override
        public boolean accepts(String processName) {
            // Putting the constant first means a null process name is simply rejected instead of
            // throwing.
            return "com.dratevik.wildbirds".equals(processName);
        }
    };

    /**
     * Registers a NetworkReceiver with the app context for connectivity-change broadcasts; the job
     * keeps no reference to the receiver, so it stays registered for the life of the process.
     */
    private IInitJob networkChangedJob = new IInitJob() {
        public void run() {
            final IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            final NetworkReceiver networkReceiver = new NetworkReceiver();
            context.registerReceiver(networkReceiver, networkFilter);
        }
    };

    /**
     * Makes CrashHandler the default handler for uncaught exceptions on every thread that has no
     * handler of its own; init() adds this job only when the R.bool.i resource is true.
     */
    private IInitJob crashHandlerJob = new IInitJob() {
        public void run() {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(WBApplication.getAppContext()));
        }
    };

    /**
     * Any Throwable from WBSecurity.init, Errors included, is caught and dropped, so a failure
     * here does not propagate out of run().
     */
    private IInitJob initSoJob = new IInitJob() {
        public void run() {
            try {
                WBSecurity.init(WBApplication.getAppContext());
            }catch (Throwable e){
                // 初始化失败时忽略
            }
        }
    };

    /**
     * Passes WBLog.logcatEnabled as the crash-report debug argument, so crash-report logging
     * follows the same switch as logcat output; init() adds this job only when R.bool.h is true.
     */
    private IInitJob crashReportJob = new IInitJob() {
        public void run() {
            boolean enable = WBLog.logcatEnabled;
            CrashReport.initCrashReport(context,"YOUR_BUGLY_APP_ID",enable);
        }
    };

    /**
     * Starts analytics through StaUtils, then records one "android_device" event labelled "v" plus
     * the version name, for example version name 2.3.1 gives "v2.3.1", with the device ABI as its
     * only parameter.
     */
    private IInitJob talkingDataJob = new IInitJob() {
        public void run() {
            StaUtils.initAnalytics();
            Map<String, String> params = new HashMap<String, String>();
            params.put("abi", DeviceUtils.getAbi());
            StaUtils.trackEventWithParams("android_device", "v"+Utils.getVersionName(), params);
        }
    };

    /**
     * Sends the server-list request asynchronously under the name "requestSrvList"; the job
     * returns at once and does not wait for a reply.
     */
    private IInitJob requestSrvListJob = new IInitJob() {
        public void run() {
            ApiHandler requestAgent = new ApiHandler();
            requestAgent.sendAsync("requestSrvList", new GetSrvIpListHelper());
        }
    };

    /**
     * Fetches the shared Picasso instance registered as "picasso" in the base service proxy and
     * turns its debug indicators on or off from the R.bool.l resource; the cast assumes that key
     * holds a Picasso.
     */
    private IInitJob picassoJob = new IInitJob() {
        public void run() {
            ServiceProxy baseProxy = ServiceProxyFactory.getBaseProxy();
            Picasso picasso = (Picasso)baseProxy.getService("picasso");
            picasso.setIndicatorsEnabled(AppConfig.getBooleanResource(R.bool.l));
        }
    };

    private IInitJob ijkPlayerJob = new IInitJob() {
        public void run() {
            // Reads the same R.bool.l resource as picassoJob, so image-loader indicators and
            // player verbosity switch together.
            Pragma.ENABLE_VERBOSE = AppConfig.getBooleanResource(R.bool.l);
        }
    };

    /**
     * 启动守护进程服务
     */
    private IInitJob startServiceJob = new IInitJob() {
        public void run() {
            Intent it = new Intent(context, DeamonService.class);
            context.startService(it);
        }
    };

    private IInitJob mqJob = new IInitJob() {
        public void run() {
            MqEntry.init();
        }
    };

    /**
     * Run does nothing; destroy clears the support flags and the favorites flags. Both managers
     * are looked up when InitHelper is constructed, so the base proxy must already hold
     * "support_flag" and "favorite_flag" at that moment.
     */
    private ILifecycleInitJob commonLifecycleJob = new ILifecycleInitJob() {

        private SupportFlagManager supportFlagManager = (SupportFlagManager)ServiceProxyFactory.getBaseProxy().getService(
                "support_flag");
        private FavoritesFlagManager favoritesFlagManager = (FavoritesFlagManager)ServiceProxyFactory.getBaseProxy().getService
                ("favorite_flag");

        @Override
        public void run() {

        }

        @Override
        public void destroy() {
            supportFlagManager.clearAll();
            favoritesFlagManager.clearFavorites();
        }
    };

    /**
     * Each registration in run is undone in destroy: the ShareSnsManager made with this job, and
     * loginReceiver on the local broadcast manager. loginReceiver is declared further down, but it
     * is only read when run executes, after construction has finished, so it is set by then.
     */
    private ILifecycleInitJob registerReceiverJob = new ILifecycleInitJob() {

        private ShareSnsManager shareSnsManager = new ShareSnsManager();

        @Override
        public void run() {
            shareSnsManager.register();
            // 监听登录成功广播
            WBBroadcastManager.registerLocalReceiver(loginReceiver,
                    new IntentFilter("action_login"));
        }

        @Override
        public void destroy() {
            shareSnsManager.unregister();
            WBBroadcastManager.unregisterLocalReceiver(loginReceiver);
        }
    };

    /**
     * Run attempts a synchronous auto-login only when a network connection is present; with no
     * connection it does nothing and does not retry. Destroy tells the notify manager about
     * logout, and skips that when no "notify" service was found at construction.
     */
    private ILifecycleInitJob requestApiJob = new ILifecycleInitJob() {

        private ServiceProxy serviceProxy = ServiceProxyFactory.getBaseProxy();
        private UserInfoManager userInfoManager = (UserInfoManager)serviceProxy.getService("user_info");
        private NofityManager notifyManager = (NofityManager)serviceProxy.getService("notify");

        @Override
        public void run() {
            if (NetWorkUtils.isNetworkConnected(context)) {
                userInfoManager.requestAutoLoginSync();
            }
        }

        @Override
        public void destroy() {
            if (notifyManager != null) {
                notifyManager.onLogout();
            }
        }
    };

    /**
     * Every job except the crash handler and crash report jobs is limited by processSelector, and
     * those two are added only when their resource flags are true. The one-off jobs use 1 or 2 as
     * the first argument to InitFlow.addJob; the lifecycle jobs use 0, 1 and 2. The lifecycle flow
     * is installed through AppInitializer.setFlow with the argument 1.
     */
    public void init() {

        InitFlow initFlow = new InitFlow();

        if (AppConfig.getBooleanResource(R.bool.i)) {
            initFlow.addJob(1, "crashHandlerJob", crashHandlerJob, null,
                    false, 0);
        }
        initFlow.addJob(1, "initSoJob", initSoJob, processSelector, false, 0);
        if (AppConfig.getBooleanResource(R.bool.h)) {
            initFlow.addJob(1, "crashReportJob", crashReportJob, null,
                    false, 0);
        }
        initFlow.addJob(1, "networkChangedJob", networkChangedJob, processSelector, false, 0);
        initFlow.addJob(1, "talkingDataJob", talkingDataJob, processSelector, false, 0);
        initFlow.addJob(1, "picassoJob", picassoJob, processSelector, false, 0);
        initFlow.addJob(1, "initIjkPlayer", ijkPlayerJob, processSelector, false, 0);
        initFlow.addJob(1, "mqJob", mqJob, processSelector, false, 0);

        initFlow.addJob(2, "requestSrvListJob", requestSrvListJob, processSelector, false, 200);
        initFlow.addJob(2, "startServiceJob", startServiceJob, processSelector, false, 5000);
        AppInitializer.setInitFlow(initFlow);

        LifecycleInitFlow lifecycleInitFlow = new LifecycleInitFlow();
        lifecycleInitFlow.addJob(0, "registerReceiverJob", registerReceiverJob, processSelector, false, 0);
        lifecycleInitFlow.addJob(1, "requestApiJob", requestApiJob, processSelector, false, 200);
        lifecycleInitFlow.addJob(2, "commonLifecycleJob", commonLifecycleJob, processSelector, false, 200);
        lifecycleInitFlow.setName("Activity flow");
        AppInitializer.setFlow(lifecycleInitFlow, 1);
    }

    /**
     * Acts only when the "action" extra is exactly "login_success"; any other or missing extra is
     * ignored. The label refresh runs even without a login record, but every later step needs one,
     * so a null getLoginInfo skips all of them.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                // 登录成功后重新获取Label信息
                VideoLabelManager vm = (VideoLabelManager) ServiceProxyFactory
                        .getBaseProxy().getService(
                                "video_label_manager");
                vm.requestLabels();

                final UserInfoManager um = (UserInfoManager) ServiceProxyFactory
                        .getBaseProxy().getService("user_info");
                WbMsgLoginDO loginInfo = um.getLoginInfo();
                if (loginInfo != null) {
                    // An invite code of zero or below counts as unassigned, so a new one is
                    // requested asynchronously; for example inviteCode 0 triggers the request and
                    // 12345 does not.
                    if (loginInfo.inviteCode <= 0) {
                        ApiHandler requestAgent = new ApiHandler();
                        requestAgent.sendAsync(
                                "requestGetInviteCode",
                                new GetInviteCodeHelper());
                    }
                    // The avatar is copied only when registrySource is 1, wxHeadImgUrl is not
                    // blank and facePicUrl is still blank, so this path never overwrites an
                    // existing profile picture.
                    if (loginInfo.registrySource == 1
                            && !StringUtil.isBlank(loginInfo.wxHeadImgUrl)
                            && StringUtil.isBlank(loginInfo.facePicUrl)) {
                        uploadWxAvatar(loginInfo.wxHeadImgUrl);
                    }

                    // A null or empty photo wall triggers a full profile fetch by userName; the
                    // reply goes to userDataListener, which stores it in the user info manager.
                    if (loginInfo.photoWallList == null
                            || loginInfo.photoWallList.isEmpty()) {
                        WbMsgGetUserInfoReq msgReq = new WbMsgGetUserInfoReq();
                        msgReq.userName = loginInfo.userName;
                        GetUserInfoHelper getUserInfoHelper = new GetUserInfoHelper(msgReq);
                        getUserInfoHelper.setListener(userDataListener);
                        ApiHandler requestAgent = new ApiHandler();
                        requestAgent.sendAsync(
                                "requestGetUserInfo",
                                getUserInfoHelper);
                    }
                    // Runs on every successful login that has a record, whatever the branches
                    // above decided.
                    MqEntry.updateUserInfo(loginInfo);

                    // 登录成功后获取地址列表
                    DeliveryAddressManager dm = (DeliveryAddressManager) ServiceProxyFactory
                            .getBaseProxy().getService(
                                    "delivery_address_manager");
                    dm.requestAddressList();

                    AreaDataManager areaDataManager = (AreaDataManager)ServiceProxyFactory.getBaseProxy().getService(
                            "area_data_manager");
                    areaDataManager.ensureDataLoaded();

                    // For registrySource 1, a blank nickname or one starting with "野鸟" opens the
                    // nickname screen 2500 ms later; for example "野鸟123" qualifies and
                    // "SkyWatcher" does not.
                    if (loginInfo.registrySource == 1
                            && (StringUtil.isBlank(loginInfo.nickName)
                            || loginInfo.nickName.startsWith("野鸟"))) {
                        SafeHandler handler = new SafeHandler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent it = new Intent(
                                        InitHelper.this.context,
                                        SetUsernickAcitivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the stored application context rather than from an
                                // Activity.
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                InitHelper.this.context.startActivity(it);
                            }
                        }, 2500);
                    }
                }
            }
        }
    };

    /**
     * Accepts a reply only when errorCode is 0 and at least one data item is present, and casts
     * data[0] to the user record; other error codes and empty replies are dropped without notice,
     * and op is not examined.
     */
    OnDataReceivedListener userDataListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int errorCode, int op, Object... data) {
            UserInfoManager um = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService(
                    "user_info");
            if (errorCode == 0) {
                if (data != null && data.length > 0) {
                    WbMsgUserItemDO user = (WbMsgUserItemDO)data[0];
                    um.updateUserInfo(user);
                }
            }
        }
    };

    /**
     * 下载并上传微信头像
     * @param url
     */
    final void uploadWxAvatar(final String url) {
        // URLs that fail the HTTP check return before anything is queued; otherwise the download
        // and upload run as a task on the "thread" service, away from the broadcast callback.
        if (!UrlUtils.isHttpUrl(url)) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The temporary directory wildbirds/image/tmp under external storage is created on
                // demand, and each download goes to a file named by the current millisecond count
                // with a .jpg suffix.
                String path = Environment.getExternalStorageDirectory()
                        + "/wildbirds/image/tmp/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = path + System.currentTimeMillis() + ".jpg";
                File file = new File(filePath);
                boolean isSuccess = DownloadUtils.downloadFile(url, file.getPath());
                // The upload is attempted only when the download reports success and the file is
                // actually on disk.
                if (isSuccess && file.exists()) {
                    UploadImage uploadImage = new UploadImage();
                    UploadImage.UploadAvatarCoverImgRet uuData = uploadImage
                            .uploadAvatarCoverImage(0, file);
                    // Only a result code of 0 with a non-blank URL counts. The URL is then written
                    // into a freshly read login record and saved, so the next login-success check
                    // sees facePicUrl set and does not copy the avatar again.
                    if (uuData != null && uuData.resultCode == 0
                            && !StringUtil.isBlank(uuData.url)) {
                        UserInfoManager um = (UserInfoManager) ServiceProxyFactory
                                .getBaseProxy().getService(
                                        "user_info");
                        WbMsgLoginDO loginInfo = um.getLoginInfo();
                        if (loginInfo != null) {
                            loginInfo.facePicUrl = uuData.url;
                            um.saveLoginInfo(loginInfo);
                        }
                    }
                }
            }
        };

        IThread iThread = (IThread) ServiceProxyFactory.getBaseProxy().getService(
                "thread");
        iThread.execute(run, "downloadAndUploadWXAvatarRunnable");

    }
}
