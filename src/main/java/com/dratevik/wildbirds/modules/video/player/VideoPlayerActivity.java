/*
 * Plays a single video full screen, either from a path carried in the launching intent or from a
 * URL fetched asynchronously by video id. onCreate wires the views and controller, then either
 * sends a URL request or calls setupIntent directly. When a URL request is used, its callback
 * writes the returned URL back into the intent and calls setupIntent, which hands the path to the
 * video view and starts it. Lifecycle and player callbacks share flags (mIsPrepared, mIsPlaying,
 * mPlayingPosition, mWaitingForData, mIsShowingLoading): pausing records the position, and
 * resuming seeks back and then starts, pauses or shows loading. A local network-change broadcast
 * pauses playback and asks before continuing, and the static helpers build the launch intents.
 */
package com.dratevik.wildbirds.modules.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.receiver.NetworkReceiver;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.video.player.api.GetVideoUrlHelper;
import com.dratevik.wildbirds.modules.video.player.api.WbMsgGetVideoUrlDO;
import com.dratevik.wildbirds.modules.video.player.api.WbMsgGetVideoUrlReq;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkStatusUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 *
 * 视频播放页面
 *
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
                                                MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    /**
     * Intent extra keys shared by the static launch helpers and by onCreate and setupIntent;
     * renaming one changes both the sending and the reading side.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String VIDEO_PATH = "video_path";
    private static final String VIDEO_TITLE = "video_title";
    private static final String VIDEO_TYPE = "video_type";
    private static final String VIDEO_TYPE_ID = "video_type_id";

    VideoView mVideoView;

    private ApiHandler mApiHandler;
    private View mBackView;

    private LinearLayout mLoadingLayout;
    private TextView mLoadingTxt;

    private CustomVideoPlayerController mMediaController;

    /**
     * Playback position captured by pauseVideo; it stays -1 until the first pause, and only values
     * above 0 trigger a seek on resume or on the network dialog's positive button.
     */
    int mPlayingPosition = -1;
    /**
     * Whether the view was playing at the last pauseVideo call; onResume reads it to decide
     * between start and pause.
     */
    private boolean mIsPlaying = false;
    /**
     * True only while the full loading overlay is up; showBuffering and hideBuffering do not touch
     * it.
     */
    private boolean mIsShowingLoading = false;
    private boolean mIsPrepared = false;
    private String mVideoPath = "";
    private String mTitle = "";
    /**
     * True from sending the URL request until its callback arrives; while set, onResume skips all
     * playback control because the view has no path yet.
     */
    boolean mWaitingForData;
    /**
     * Set by pauseVideo and cleared by onResume and by the network dialog's positive button.
     */
    boolean mShouldPausing = false;

    /**
     * Keeps network dialogs from stacking: set right after one is shown and cleared by either of
     * its buttons.
     */
    boolean isShowDialog = false;
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so it is handled the same as a lost connection and
            // only shows the failure toast.
            boolean state = intent.getBooleanExtra(
                            "key_network_state", false);
            if (state) {
                // When connected with any network type other than 4, playback is paused (saving
                // state and position) and at most one confirmation dialog is shown.
                if(NetWorkStatusUtils.getNetworkType(VideoPlayerActivity.this) != 4){
                    pauseVideo();
                    if(!isShowDialog){
                        showNetworkDialog(VideoPlayerActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resumes from the saved position; anything thrown by seek
                                        // or start is swallowed so the two flags below are still
                                        // reset.
                                        try{
                                            if(mPlayingPosition > 0){
                                                mVideoView.seekTo(mPlayingPosition);
                                            }
                                            mVideoView.start();
                                        }catch (Throwable e){
                                            //ignore
                                        }
                                        isShowDialog = false;
                                        mShouldPausing = false;
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        isShowDialog = false;
                                    }
                                }
                        );
                        isShowDialog = true;
                    }
                }
            }else{
                UiUtils.showToast(context, "网络连接异常！", UiUtils.TOAST_FAIL);
            }
        }
    };

    /**
     * Width holds the longer screen side and height the shorter, so the surface is sized landscape
     * in either orientation; on a 1080x1920 screen both calls yield width 1920 and height 1080.
     */
    private int mScreenWidth;
    private int mScreenHeight;


    /**
     * 获取视频地址的回调
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int code, final int subCode, final Object... args){

            // Cleared before the UI work is posted, so onResume stops treating the activity as
            // waiting even if the runnable has not run yet.
            mWaitingForData = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If args is empty or its first element is null, str stays null, so
                    // setupIntent sees a blank path, shows the invalid-address toast and finishes;
                    // a non-null first element must be a WbMsgGetVideoUrlDO or the cast throws.
                    String str = null;
                    if(args != null && args.length > 0){
                        WbMsgGetVideoUrlDO wmgvudo = (WbMsgGetVideoUrlDO) args[0];
                        if(wmgvudo != null){
                            str = wmgvudo.videoMediaUrl;
                        }
                    }

                    // The fetched URL is stored in the activity's own intent, so any later read of
                    // VIDEO_PATH from getIntent sees it.
                    getIntent().putExtra(VIDEO_PATH, str);
                    setupIntent(getIntent());
                }
            });

        }
    };

    @Override
    protected String getPageName()
    {
        return "Page_Player";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dU);

        initViews();
        initMedia();

        long videoId = this.getIntent().getLongExtra(VIDEO_ID, -1);
        String videoPath = this.getIntent().getStringExtra(VIDEO_PATH);
        int videoType = this.getIntent().getIntExtra(VIDEO_TYPE, -1);
        long videoTypeId = this.getIntent().getLongExtra(VIDEO_TYPE_ID, -1);

        // Only a positive id with a blank path triggers a fetch; every other case, including the
        // -1 default id with a path, plays the path directly, and a blank path there ends the
        // activity in setupIntent.
        if(videoId > 0 && StringUtil.isBlank(videoPath)){
            mWaitingForData = true;

            mApiHandler = new ApiHandler();
            WbMsgGetVideoUrlReq req = new WbMsgGetVideoUrlReq();
            req.mediaInfoId = videoId;
            req.type = videoType;
            req.typeId = videoTypeId;
            GetVideoUrlHelper helper = new GetVideoUrlHelper(req);
            helper.setListener(mOnDataReceivedListener);
            // The request runs asynchronously; its result comes back through
            // mOnDataReceivedListener.
            mApiHandler.sendAsync("requestVideoUrl", helper);
        }else{
            mWaitingForData = false;
            setupIntent(getIntent());
        }

        IntentFilter filter = new IntentFilter("action_network_changed");
        // The action string must match the one the sender broadcasts; the receiver is removed in
        // onDestroy.
        WBBroadcastManager.registerLocalReceiver(mNetworkReceiver, filter);
        printLog("oncreate");
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        setupIntent(intent);
    }

    /**
     * Blank path: toast and finish. Otherwise the title (null becomes empty) goes to the
     * controller and the path goes to the view; any throwable from the view is only logged,
     * leaving the activity open.
     */
    final void setupIntent(Intent intent){
        mVideoPath = intent.getStringExtra(VIDEO_PATH);
        if(StringUtil.isBlank(mVideoPath)){
            UiUtils.showToast(this, "无效视频地址", UiUtils.TOAST_FAIL);
            finish();
        }else{
            mTitle = intent.getStringExtra(VIDEO_TITLE);
            if(mTitle == null){
                mTitle = "";
            }

            if(this.mMediaController != null){
                this.mMediaController.setTitle(mTitle);
            }

            printLog("setupIntent");
            try{
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.requestFocus();
                mVideoView.start();
                printLog("init start success");
            }catch (Throwable e){
                printLog("init start error!");
            }
        }
    }

    /**
     * Must run before initMedia and setupIntent, since both dereference mVideoView and
     * mMediaController assigned here.
     */
    private void initViews(){
        mBackView = findViewById(R.id.ij);

        mLoadingLayout = (LinearLayout)findViewById(R.id.ii);
        mLoadingTxt = (TextView)findViewById(R.id.ik);
        mVideoView = (VideoView)findViewById(R.id.rq);
        mMediaController = (CustomVideoPlayerController)findViewById(R.id.rE);

        // The activity receives completion, prepared, error and info events for the view.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);

        initVideoViewSize();
    }

    private void initVideoViewSize(){
        mScreenWidth = Math.max(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
        mScreenHeight = Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
        mVideoView.getHolder().setFixedSize(mScreenWidth, mScreenHeight);
        mVideoView.requestLayout();
        mVideoView.invalidate();
    }

    private void initMedia(){
        // Links the two both ways: the view drives the controller's display, and the controller
        // issues play, pause and seek to the view.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        printLog("onresume");

        mShouldPausing = false;
        if(mVideoView != null){
            // The loading overlay is shown when it is not already up and the view reports state 0.
            if(!mIsShowingLoading && mVideoView.getCurrentState() == 0){
                showLoading();
            }

            if(!mWaitingForData){
                try{
                    if (this.mPlayingPosition > 0) {
                        mVideoView.seekTo(this.mPlayingPosition);
                        printLog("onresume seek :" + this.mPlayingPosition);
                    }

                    // Not yet prepared leads to start; prepared, previously playing and overlay up
                    // also starts; every other case, such as a user-paused video or one that was
                    // playing with the overlay hidden, pauses and shows the controller.
                    if(!mIsPrepared){
                        mVideoView.start();
                        printLog("onresume prepare");
                    }else if(mIsPlaying && this.mIsShowingLoading){
                        mVideoView.start();
                        printLog("onresume start");
                    }else{
                        mVideoView.pause();
                        printLog("onresume pause");

                        if(mMediaController != null){
                            mMediaController.show();
                        }
                    }
                }catch (Exception e){
                    printLog("onresume start error");
                    hideLoading();
                    showErrorDialog("抱歉, 该视频无法播放");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        printLog("onPause");
        pauseVideo();
    }

    /**
     * Called from onPause and from the network receiver; isPlaying and the position are read
     * before pause, because pausing first would always record not playing.
     */
    final void pauseVideo(){
        if(mVideoView != null){
            mIsPlaying = mVideoView.isPlaying();
            mPlayingPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();

            printLog("onPause playing:" + mIsPlaying + ", position:" + this.mPlayingPosition);
        }

        mShouldPausing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        printLog("onDestroy");
        // Balances the registration in onCreate so the local broadcast manager stops holding this
        // destroyed activity.
        WBBroadcastManager.unregisterLocalReceiver(mNetworkReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are only logged; the fixed surface size from initVideoViewSize is
        // not recomputed.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            printLog("config changed landscape");
        }else{
            printLog("config changed portrant");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlay, int i, int j) {
        hideLoading();
        printLog("onError: "+i+", "+j);
        showErrorDialog("视频播放失败！");
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlay) {
        printLog("onPrepared");

        // Once set, onResume no longer forces a start and instead follows mIsPlaying and the
        // overlay state.
        mIsPrepared = true;

        hideLoading();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlay) {
        printLog("onCompletion");
        // Reaching the end closes the player.
        finish();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        printLog("onInfo what: " + what + "; extra: " + extra);
        // Buffering start and end toggle the spinner layout with its text hidden; every other info
        // code is only logged, and false is returned in all cases.
        switch(what){
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showBuffering();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideBuffering();
                break;
        }

        return false;
    }

    /**
     * The back view is visible only together with the full loading overlay; hideLoading hides all
     * three views.
     */
    private void showLoading(){
        mIsShowingLoading = true;
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingTxt.setVisibility(View.VISIBLE);

        mBackView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        mIsShowingLoading = false;
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingTxt.setVisibility(View.GONE);

        mBackView.setVisibility(View.GONE);
    }

    /**
     * Shows the layout without its text and leaves mIsShowingLoading and the back view unchanged.
     */
    private void showBuffering(){
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingTxt.setVisibility(View.GONE);
    }

    private void hideBuffering(){
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingTxt.setVisibility(View.GONE);
    }

    /**
     * Returns 5 below SDK 9; otherwise 2 when NetworkReceiver.sNetworkType equals 4 and 3 for any
     * other type.
     */
    private int decideVideoQuality(){
        int quality = 5;
        if(Build.VERSION.SDK_INT < 9){// below 2.3
            quality = 5;
        }else{
            if(4 == NetworkReceiver.sNetworkType){
                quality = 2;
            }else{
                quality = 3;
            }
        }

        return quality;
    }

    /**
     * Same as the three-argument form with an empty title.
     */
    public static void gotoPlayVideo(Context context, String path){
        gotoPlayVideo(context, path, "");
    }

    public static void gotoPlayVideo(final Context context, final String path, final String title){
        // A blank path only shows a toast, and no activity is started.
        if(StringUtil.isBlank(path)){
            UiUtils.showToast(context, "视频地址无效!", UiUtils.TOAST_FAIL);
        }else{
            // Network types 1, 2 and 3 first show a confirmation dialog and launch only from its
            // positive button, whose negative listener is null; any other type launches at once.
            int netType = NetWorkStatusUtils.getNetworkType(context);
            if(netType == 1 ||
                    netType == 2 ||
                    netType == 3){
                showNetworkDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postIntent(context, path, title);
                    }
                }, null);
            }else{
                postIntent(context, path, title);
            }
        }
    }

    public static void gotoPlayVideo(Context context, long id){
        gotoPlayVideo(context, id, "", -1, -1);
    }

    /**
     * Launches by id and skips the network check; the path is fetched in onCreate, and the
     * single-id overload passes -1 for type and typeId.
     */
    public static void gotoPlayVideo(Context context, long id, String title, int type, long typeId){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_ID, id);
        intent.putExtra(VIDEO_TITLE, title);
        intent.putExtra(VIDEO_TYPE, type);
        intent.putExtra(VIDEO_TYPE_ID, typeId);
        context.startActivity(intent);
    }

    /**
     * Sends the path with no title and no network check; a blank path ends the player in
     * setupIntent.
     */
    public static void directPlay(Activity activity, String path){
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_PATH, path);
        activity.startActivity(intent);
    }

    /**
     * Builds the path-and-title intent used by gotoPlayVideo after its network check.
     */
    static void postIntent(Context context, String path, String title){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_PATH, path);
        intent.putExtra(VIDEO_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Either listener may be null; each button calls its listener first and then dismisses, and
     * outside touches cannot close the dialog, so the user must pick a button.
     */
    static void showNetworkDialog(Context context,
                            final DialogInterface.OnClickListener positiveListener,
                            final DialogInterface.OnClickListener negativeListener){

        CustomDialog dialog = new CustomDialog.Builder(context)
                .setMessageId(R.string.aq)
                .setPositiveButton(R.string.M, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(positiveListener != null){
                            positiveListener.onClick(dialog, which);
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.N, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(negativeListener != null){
                            negativeListener.onClick(dialog, which);
                        }

                        dialog.dismiss();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The single negative button closes both the dialog and the activity; outside touches cannot
     * close it.
     */
    private void showErrorDialog(String content){
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage(content)
                .setNegativeButton(R.string.W, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The two entries are alternated by testVideo.
     */
    private static final String[] testVideoUrl = new String[]{
        "http://203.0.113.10:18080/M00/00/7D/wKgAtFXuZSeAVJJmAZKa33oWCHU486.mp4",
                "http://203.0.113.10:18080/M00/00/7D/wKgAtFXuYHOASFHABlly70RHU5I051.mp4"
    };
    private static int index = 0;
    public static void testVideo(Activity context){
        // index++ % 2 picks entry 0, then 1, then 0 again on successive calls.
        gotoPlayVideo(context, testVideoUrl[(index++ % 2)], "测试视频");
    }

    /**
     * Fetches the logger proxy on each call, casts it to ILogger and writes at debug level under
     * the tag video_test.
     */
    private static void printLog(String str){
        ((ILogger) ServiceProxyFactory.getBaseProxy().getProxy("common_logger"))
                .debug("video_test", str);
    }
}
