/*
 * Plays one video full-screen. The address comes either straight from the launching intent or,
 * when only a numeric id is given, from an asynchronous request whose answer is written back into
 * the intent and run through setupIntent. Media player callbacks drive a loading overlay and a
 * buffering indicator, and an error or completion ends the screen. onPause saves whether playback
 * was running and where, and onResume uses those fields to seek and then start or pause. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, pauses playback on
 * some network changes and asks the user whether to continue, and the static launchers build the
 * intent, some first showing that same dialog.
 */
package com.dratevik.wildbirds.modules.video;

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
 * Implements the four player listener interfaces so the VideoView reports straight to this
 * activity, and initViews registers it for each one.
 */
public class PlayVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener{

	/**
	 * Extra keys shared by the static launchers, onCreate and setupIntent.
	 */
	private final static String VIDEO_PATH = "video_path";
	private final static String VIDEO_ID = "video_id";
	private final static String VIDEO_TITLE = "video_title";
	/**
	 * Two entries that testVideo alternates between using index.
	 */
	private final static String testVideoUrl[]={
			"http://203.0.113.180:18080/M00/00/7D/wKgAtFXuZSeAVJJmAZKa33oWCHU486.mp4",
			"http://203.0.113.180:18080/M00/00/7D/wKgAtFXuYHOASFHABlly70RHU5I051.mp4"
		};
	/**
	 * Static, so the count survives across activity instances and keeps alternating between
	 * launches.
	 */
	private static int index = 0;
	
	VideoView mVideoView;
	
	//关闭请求
	private View mBackView;
	
	//进度条
	private LinearLayout mLoadingLayout;
	
	private TextView mLoadingTxt;
	
	//控制器
	private CustomVideoPlayController mMediaController;
	
	/**
	 * Filled by initVideoViewSize with the larger and the smaller screen dimension, so they always
	 * describe a landscape size.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	//保存播放位置
	int mPlayingPosition = -1;
	//保存播放时状态
	private boolean mIsPlaying = false;
	
	/**
	 * True while the full loading overlay shows; onResume reads it to avoid showing it twice and
	 * to decide whether to restart playback.
	 */
	private boolean mIsShowingLoading = false;
	
	/**
	 * Set only by onPrepared; until then onResume calls start rather than choosing between start
	 * and pause.
	 */
	private boolean mIsPrepared = false;
	
	private String mVideoPath = "";
	private String mTitle = "";

	/**
	 * Created only for the id path in onCreate.
	 */
	private ApiHandler mApiHandler;
	
	/**
	 * Set by pauseVideo and cleared by onResume and by the network dialog's continue action.
	 */
	boolean mShouldPausing = false;
	
	//正在等待数据返回
	boolean mWaitingForData;
	
	@Override
	protected String getPageName(){
		return "Page_Player";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.cD);
		
		// initViews must run before initMedia, because initMedia wires the controller and video
		// view that initViews finds.
		initViews();
		initMedia();
		
		// The id defaults to -1 when absent, and a request is made only for a positive id with no
		// path. For example, id 42 with no path starts a request, while id 42 with a path plays
		// the path directly.
		long videoId = getIntent().getLongExtra(VIDEO_ID, -1);
		String videoPath = getIntent().getStringExtra(VIDEO_PATH);
		if(videoId > 0 && StringUtil.isEmpty(videoPath)){
			//请求视频地址
			mWaitingForData = true;
			mApiHandler = new ApiHandler();
			WbMsgGetVideoUrlReq req = new WbMsgGetVideoUrlReq();
			req.mediaInfoId= videoId;
			GetVideoUrlHelper urlHelper = new GetVideoUrlHelper(req);
			urlHelper.setOnDataReceivedListener(mOnDataReceivedListener);
			// The answer comes back through mOnDataReceivedListener, which clears mWaitingForData
			// and feeds the URL into setupIntent.
			mApiHandler.request("requestVideoUrl", urlHelper);
		}else{
			mWaitingForData = false;
			setupIntent(getIntent());
		}
		
		//注册广播
		IntentFilter networkFilter = new IntentFilter("action_network_changed");
		// Paired with the unregister call in onDestroy.
		WBBroadcastManager.registerReceiver(mNetworkReceiver, networkFilter);
		printLog("oncreate");
	}
	
	/**
	 * An intent carrying only an id has no path here, so setupIntent shows the invalid-address
	 * toast and finishes.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		setupIntent(intent);
	}
	
	/**
	 * An empty path shows a toast and finishes. Otherwise it sets the title and starts playback.
	 * Any throwable from the video view is only logged, so the loading overlay stays until
	 * onPrepared or onError hides it.
	 */
	final void setupIntent(Intent intent){
		mVideoPath = intent.getStringExtra(VIDEO_PATH);
		if(StringUtil.isEmpty(mVideoPath)){
			//视频地址不能为空
			UiUtils.showToast(this, "无效视频地址");
			finish();
		}else{
			mTitle = intent.getStringExtra(VIDEO_TITLE);
			// Replaces a missing title with an empty string so the controller never receives null.
			if(mTitle == null){
				mTitle = "";
			}
			if(mMediaController != null){
				mMediaController.setTitle(mTitle);
			}
			
			//开始播放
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
	
	private void initViews(){
		mBackView = findViewById(R.id.fw);//关闭请求
		
		//进度条
		mLoadingLayout = (LinearLayout)findViewById(R.id.fv);
		mLoadingTxt = (TextView)findViewById(R.id.fx);
		

		mVideoView = (VideoView)findViewById(R.id.lU);
		mMediaController = (CustomVideoPlayController)findViewById(R.id.mg);
		
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnInfoListener(this);
		
		// Runs after the video view is found, since it sizes that view.
		initVideoViewSize();
	}
	
	/**
	 * For a 1080 by 1920 screen this gives width 1920 and height 1080, a fixed landscape surface
	 * whatever the current orientation.
	 */
	private void initVideoViewSize(){
		mScreenWidth = Math.max(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
		mScreenHeight = Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight());
		mVideoView.getHolder().setFixedSize(mScreenWidth, mScreenHeight);
		mVideoView.requestLayout();
		mVideoView.invalidate();
	}
	
	private void initMedia(){
		// Wired both ways so the controller can drive the view and the view can show the
		// controller.
		mVideoView.setMediaController(mMediaController);
		mMediaController.setMediaPlayer(mVideoView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * This also runs right after onCreate. While a URL request is pending it only shows loading,
	 * and playback then starts from setupIntent. Otherwise it seeks to the saved position and
	 * picks one of three cases: start if not yet prepared, start if playback was running and
	 * loading still shows, or else stay paused with the controller shown. Any exception hides
	 * loading and shows the error dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		printLog("onresume");
		
		mShouldPausing = false;
		
		if(mVideoView != null){
			if(!mIsShowingLoading && mVideoView.getCurrentState() == 0){
				showLoading();
			}
			
			if(!mWaitingForData){
				try{
					// Skips the seek for the initial -1 and for position 0.
					if(mPlayingPosition > 0){
						mVideoView.seekTo(mPlayingPosition);
		        		printLog("onresume seek :" + mPlayingPosition);
					}
					if(!mIsPrepared){
						mVideoView.start();
		        		printLog("onresume prepare");
					}else if(mIsPlaying && mIsShowingLoading){
		        		//之前在播放, 且正在显示加载
		        		mVideoView.start();
		        		printLog("onresume start");
		        	}else{
		        		// Prepared but either paused before or not under the loading overlay, so
		        		// it stays paused and the controller is shown so the user can resume.
		        		mVideoView.pause();
		        		printLog("onresume pause");
		        		//show media controller
		        		if(mMediaController != null){
		        			mMediaController.show();
		        		}
		        	}
				}catch(Exception e){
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
	 * Reads isPlaying and the position before calling pause, since after the pause isPlaying would
	 * report false and onResume would lose the running state.
	 */
	final void pauseVideo(){
		if(mVideoView != null){
			mIsPlaying = mVideoView.isPlaying();
			mPlayingPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
			printLog("onPause playing:" + mIsPlaying + ", position:" + mPlayingPosition);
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
		
		WBBroadcastManager.unregisterReceiver(mNetworkReceiver);
	}
	
	/**
	 * Only logs. The surface keeps the fixed landscape size set in initVideoViewSize.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE){
			//横屏
			printLog("config changed landscape");
		}else{
			//竖屏
			printLog("config changed portrant");
		}
	}

	/**
	 * Returning true marks the error as handled, so the player does not go on to call
	 * onCompletion. The dialog's button then finishes the activity.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		hideLoading();
		printLog("onError: " + what + ", " + extra);
		showErrorDialog("视频播放失败！");
		return true;
	}

	/**
	 * Hides the overlay that onCreate or onResume showed.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		printLog("onPrepared");
		mIsPrepared = true;
		hideLoading();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		printLog("onCompletion");
		finish();
	}

	/**
	 * Buffering start and end only toggle the progress layout without its text, and leave
	 * mIsShowingLoading unchanged. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		printLog("onInfo what: "+ what + "; extra: " + extra);
		switch (what) {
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
	 * Also shows the back view so the user can leave while waiting.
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
	
	private void showBuffering(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingTxt.setVisibility(View.GONE);
	}
	
	private void hideBuffering(){
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingTxt.setVisibility(View.GONE);
	}
	
	
	/**
	 * Returns 5 below SDK 9, 2 when NetworkReceiver.sNetworkType is 4, and 3 otherwise. For
	 * example, SDK 21 with type 4 gives 2.
	 */
	private int decideVideoQuality(){
        int videoQuality;
        if (Build.VERSION.SDK_INT < 9) {
        	videoQuality = 5;
        } else if (4 == NetworkReceiver.sNetworkType) {
        	videoQuality = 2;
        } else {
        	videoQuality = 3;
        }
        
        return videoQuality;
	}

	/**
	 * Has only a negative button, which dismisses and finishes. Touching outside does not cancel
	 * it.
	 */
	private void showErrorDialog(String errMsg ){
		CustomDialog dialog = new CustomDialog.Builder(this).setMessage(errMsg).setNegativeButton(R.string.V, new DialogInterface.OnClickListener(){
    		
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
	 * 网络状态改变后监听者
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver(){
		
		// Acts only when the broadcast reports the network as available and the type from
		// NetWorkStatusUtils is not 4. It then pauses and offers to continue. When the network is
		// unavailable it only shows a toast and leaves playback alone.
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetworkAvailable = intent.getBooleanExtra("key_network_state", false);
			if(isNetworkAvailable){
				//网络可用
				if(NetWorkStatusUtils.getNetworkType(PlayVideoActivity.this) != 4){
					//暂停视频播放
					pauseVideo();
					//提示用户是否要继续播放
					if(!isShowDialog){
						// Continue seeks to the saved position and restarts. Cancel leaves
						// playback paused. The wrapping DialogOKListener dismisses the dialog
						// after either runs.
						showNetworkDialog(PlayVideoActivity.this, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Failures to restart are ignored, so the video simply stays
								// paused.
								try{
									if(mPlayingPosition > 0){
										mVideoView.seekTo(mPlayingPosition);
									}
									mVideoView.start();
								}catch(Throwable e){
									
								}
								isShowDialog = false;
								mShouldPausing = false;
							}
						}, new DialogInterface.OnClickListener(){
	
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isShowDialog = false;
							}
						});
						// Blocks further dialogs until one of the two buttons clears the flag, so
						// repeated broadcasts do not stack dialogs.
						isShowDialog = true;
					}
				}
			}else{
				UiUtils.showToast(context, "网络连接异常！");
			}
		}
	};
	boolean isShowDialog = false;

	/**
	 * Launches with an empty title.
	 */
	public static void gotoPlayVideo(Context context , String videoPath){
		gotoPlayVideo(context, videoPath, "");
	}
	
	/**
	 * An empty path shows a toast and launches nothing. Network types 1, 2 and 3 show the
	 * confirmation dialog, and the activity starts only from its positive button. Any other type
	 * launches at once.
	 */
	public static void gotoPlayVideo(Context context , String videoPath, String title){
		if(StringUtil.isEmpty(videoPath)){
			UiUtils.showToast(context, "视频地址无效!");
		}else{
			int netState = NetWorkStatusUtils.getNetworkType(context);
			if(netState == 1 || netState == 2 || netState == 3){
				//提示联网对话框
				DialogInterface.OnClickListener cancelListener = null;
				showNetworkDialog(context, new PlayVideoActivity.NetWarningDialogOKListener(context, videoPath, title), cancelListener);
				return;
			}
			postIntent(context, videoPath, title);
		}
	}
	
	/**
	 *  指定播放 id
	 * @param context
	 * @param videoId
	 */
	public static void gotoPlayVideo(Context context, long videoId){
		// Launches with an empty title.
		gotoPlayVideo(context, videoId, "");
	}
	
	/**
	 *  指定播放id, 标题
	 * @param context
	 * @param videoId
	 * @param title
	 */
	public static void gotoPlayVideo(Context context, long videoId, String title){
		// The id path skips the network check, and onCreate then requests the URL for this id.
		Intent intent = new Intent(context, PlayVideoActivity.class);
		intent.putExtra(VIDEO_ID, videoId);
		intent.putExtra(VIDEO_TITLE, title);
		context.startActivity(intent);
	}
	
	/**
	 * 直接播放指定地址的视频
	 * @param activity
	 * @param videoPath
	 */
	public static void directPlay(Activity activity, String videoPath){
		// Sends no title and skips the network check, and setupIntent turns the missing title into
		// an empty string.
		Intent intent = new Intent(activity, PlayVideoActivity.class);
		intent.putExtra(VIDEO_PATH, videoPath);
		activity.startActivity(intent);
	}
	
	static void postIntent(Context context , String videoPath, String videoTitle){
		Intent intent = new Intent(context, PlayVideoActivity.class);
		intent.putExtra(VIDEO_PATH, videoPath);
		intent.putExtra(VIDEO_TITLE, videoTitle);
		context.startActivity(intent);
	}
	
	/**
	 * Holds the launch arguments until the user confirms the network dialog. Being static, it
	 * keeps only the given context.
	 */
	private static class NetWarningDialogOKListener implements DialogInterface.OnClickListener{

		private final Context context;
		private final String videoPath;
		private final String videoTitle;
		
		public NetWarningDialogOKListener(Context context, String videoPath, String videoTitle){
			this.context = context;
			this.videoPath = videoPath;
			this.videoTitle = videoTitle;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			postIntent(context, videoPath, videoTitle);
		}
	}
	
	
	/**
	 * Wraps both listeners so the dialog is dismissed after either button, even when a listener is
	 * null.
	 */
	static void showNetworkDialog(Context context , DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener){
		
		CustomDialog dialog = new CustomDialog.Builder(context).setMessageId(R.string.an).setPositiveButton(R.string.M, new DialogOKListener(onOkListener)).setNegativeButton(R.string.N, new DialogCancelListener(onCancelListener)).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Runs the wrapped listener first, then dismisses.
	 */
	private static class DialogOKListener implements DialogInterface.OnClickListener{

		private final DialogInterface.OnClickListener wrappedListener;
		
		public DialogOKListener(DialogInterface.OnClickListener della){
			wrappedListener = della;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(wrappedListener != null){
				wrappedListener.onClick(dialog, which);
			}
			dialog.dismiss();
		}
		
	};
	
	/**
	 * Same order as DialogOKListener: wrapped listener first, then dismiss.
	 */
	private static class DialogCancelListener implements DialogInterface.OnClickListener{

		private final DialogInterface.OnClickListener wrappedListener;
		
		public DialogCancelListener(DialogInterface.OnClickListener della){
			wrappedListener = della;
		}
		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(wrappedListener != null){
				wrappedListener.onClick(dialog, which);
			}
			dialog.dismiss();
		}
		
	};

    /**
     * Ignores type and errorCode. It clears mWaitingForData on the calling thread and then builds
     * the URL on the UI thread. A missing or null first result leaves url null for setupIntent's
     * empty check.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener(){

    	@Override
		public void onDataReceived(int type, int errorCode, final Object... results) {
    		mWaitingForData = false;
			runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					//设置地址, 开始加载视频
					String url = null;
					if(results != null && results.length > 0){
						WbMsgGetVideoUrlDO data = (WbMsgGetVideoUrlDO) results[0];
						if(data != null){
							url = data.videoMediaUrl;
						}
					}
					
					// Writing the URL into the activity's own intent lets setupIntent handle it as
					// if the activity had been launched with a path.
					getIntent().putExtra(VIDEO_PATH, url);
					setupIntent(getIntent());
				}
			});
		}
    	
    };
    
    /**
     * Goes through the network check. The first call plays entry 0, the second entry 1, and the
     * third entry 0 again.
     */
    public static void testVideo(Activity activity){
    	gotoPlayVideo(activity, testVideoUrl[(index++) % 2], "测试视频");
    }
    
    
    /**
     * Looks up the logger service on every call and logs under the "video_test" tag.
     */
    private static void printLog(String log){
    	((ILogger) ServiceProxyFactory.getBaseProxy().getService("common_logger")).debug("video_test", log);
    }

}
