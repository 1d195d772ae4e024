/*
 * Shows a live video stream and lets the user pause, resume and share it. gotoPlayer packs the
 * stream, title and share fields into Intent extras, and onCreate reads them back, finishing at
 * once when the main url is blank. onCreate also connects the player's prepare, info, completion,
 * error, pause and play callbacks to the loading overlay, the play-status button and an error
 * dialog that closes the activity. Tapping the play-status button while not playing runs
 * startVideo, which resolves a stream address on a background thread and applies it on the UI
 * thread. share() builds its payload from the extras plus a thumbnail preloaded in onCreate, and
 * reuses one Share object until onDestroy.
 */
package com.dratevik.wildbirds.modules.video.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.HttpConnector;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.video.player.ijk.widget.IIjkVideoPlayer;
import com.dratevik.wildbirds.modules.video.player.ijk.widget.IjkVideoControllerView;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.Utils;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LivePlayerActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LivePlayerActivity";
	
	IIjkVideoPlayer mVideoView;
	private IjkVideoControllerView mMediaController;
	private LinearLayout mLoadingLayout;
	private TextView mLoadingMsgTv;
	ImageButton mPlayStatusIb;

	private String mVideoPath;
	private String mVideoTitle;
	/**
	 * Unlike mVideoPath, these two are not played directly: startVideo requests them and reads a
	 * stream address out of the JSON they return.
	 */
	String mHlsUrl;
	String mHlsHdUrl;

	private View mBackView;
	private ImageView mShareImageView;
	private Picasso mPicasso;
	private String mShareUrl;
	private String mShareImgUrl;
	private String mDesc;
	private Share mShare;

	/**
	 * Picasso is fetched from the service registry under the key "picasso" at construction, so it
	 * is ready before onCreate loads the share thumbnail.
	 */
	public LivePlayerActivity() {
		mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService(
				"picasso");
	}

	public static void gotoPlayer(Context context, String videoUrl,
			String videoTitle, String hlsUrl, String hlsHdUrl,
			String shareUrl, String shareImgUrl, String desc) {
		// A null context or blank video url does nothing; every other argument may be null or
		// blank and is passed through as is.
		if (context == null || StringUtil.isBlank(videoUrl)) {
			return;
		}
		Intent intent = new Intent(context, LivePlayerActivity.class);
		intent.putExtra("url", videoUrl);
		intent.putExtra("title", videoTitle);
		
		intent.putExtra("hls_url", hlsUrl);
		intent.putExtra("hls_hd_url", hlsHdUrl);
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("share_img_url", shareImgUrl);
		intent.putExtra("desc", desc);
		context.startActivity(intent);
	}
	
	@Override
	protected String getPageName() {
		return "Page_LivePlayer";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by);

		mVideoPath = getIntent().getStringExtra("url");
		// Finishing here skips all view setup, so mShare stays null, which the null check in
		// onDestroy allows for.
		if (StringUtil.isBlank(mVideoPath)) {
			finish();
			return;
		}
		mVideoTitle = getIntent().getStringExtra("title");
		
		mHlsUrl = getIntent().getStringExtra("hls_url");
		mHlsHdUrl = getIntent().getStringExtra("hls_hd_url");
		mShareUrl = getIntent().getStringExtra("share_url");
		mShareImgUrl = getIntent().getStringExtra("share_img_url");
		mDesc = getIntent().getStringExtra("desc");
		TextView titleTv = (TextView) findViewById(R.id.rG);
		if (!StringUtil.isBlank(mVideoTitle)) {
			titleTv.setText(mVideoTitle);
		}

		mBackView = findViewById(R.id.ij);
		mLoadingLayout = (LinearLayout) findViewById(R.id.ii);
		mLoadingMsgTv = (TextView) findViewById(R.id.ik);
		
		mPlayStatusIb = (ImageButton) findViewById(R.id.jF);

		findViewById(R.id.ao).setOnClickListener(this);
		findViewById(R.id.rF).setOnClickListener(this);
		mPlayStatusIb.setOnClickListener(this);

		mMediaController = (IjkVideoControllerView) findViewById(R.id.iv);

		mVideoView = (IIjkVideoPlayer) findViewById(R.id.rH);
		mVideoView.setMediaController(mMediaController);
		// This is the initial path from the url extra; startVideo later replaces it with the
		// address it resolves.
		mVideoView.setVideoPath(mVideoPath);
		
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(IMediaPlayer mp) {
				hideLoading();
			}
		});
		
		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// Only buffering start and end change the overlay; every other info code is
				// ignored, and false is returned for all of them.
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						showBuffering();
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						hideBuffering();
						break;
					default:
						break;
				}
				return false;
			}
		});
		
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// Reaching the end of the stream closes the activity.
				finish();
			}
		});
		
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				hideLoading();
				showErrorDialog("视频播放失败！");
				return true;
			}
		});
		mVideoView.setOnPausedListener(new IIjkVideoPlayer.OnPausedListener() {
			@Override
			public void onPaused() {
				// This uses the same icon as pauseVideo, so a pause started by the player matches
				// one started by a tap.
				mPlayStatusIb.setImageResource(R.drawable.hc);
			}
		});
		mVideoView.setOnPlayingListener(new IIjkVideoPlayer.OnPlayingListener() {
			@Override
			public void onPlaying() {
				mPlayStatusIb.setImageResource(R.drawable.hb);
			}
		});
		
		// This ImageView is never added to the layout and only holds the share thumbnail. Until
		// the load completes it shows the placeholder, so an early share() sends the placeholder
		// as the thumb.
		mShareImageView = new ImageView(this);
		mPicasso.load(mShareImgUrl).tag(getPageKey()).placeholder(R.drawable.bm)
				.into(mShareImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mShare is created only on the first share, so it may still be null here.
		if (mShare != null) {
			mShare.destory();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ao:
				processMessage(102);
				break;
			case R.id.rF:
				this.share();
				break;
			case R.id.jF:
				// Resuming does not call start() directly; it goes through startVideo, which
				// fetches the stream address again on every tap.
				if (mVideoView.isPlaying()) {
					pauseVideo();
				} else {
					startVideo();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Hides the back view together with the overlay, while showLoading shows both.
	 */
	final void hideLoading() {
		mLoadingLayout.setVisibility(View.GONE);
		mBackView.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mBackView.setVisibility(View.VISIBLE);
		mLoadingMsgTv.setText("视频加载中...");
	}
	
	/**
	 * Keeps the back view hidden, unlike showLoading, and only swaps the overlay message.
	 */
	final void showBuffering() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mBackView.setVisibility(View.GONE);
		mLoadingMsgTv.setText("视频缓冲中...");
	}
	
	final void hideBuffering() {
		mLoadingLayout.setVisibility(View.GONE);
		mBackView.setVisibility(View.GONE);
	}

	private void share() {
		// With no share url, nothing is tracked or shared.
		if (StringUtil.isBlank(mShareUrl)) {
			return;
		}
		
		StaUtils.trackPageEvent(getPageName(), "share");
		
		// One Share instance is reused across taps and released in onDestroy.
		if (mShare == null) {
			mShare = new Share(this);
		}
		mShare.setPageName(getPageName());
		
		ShareInfo info = new ShareInfo();
		info.title = mVideoTitle;
		info.description = mDesc;
		info.url = mShareUrl;
		info.imageUrl = mShareImgUrl;
		// The thumb comes from whatever the off-screen view holds now, which is either the loaded
		// image or the placeholder.
		info.thumb = Utils.toBitmap(mShareImageView.getDrawable());
		mShare.sendShare(info);
	}

	private void pauseVideo() {
		mVideoView.pause();
		mPlayStatusIb.setImageResource(R.drawable.hc);
	}

	/**
	 * Fetches the live stream address in the background: the HD RTMP stream first,
	 * falling back to the HLS stream, and shows an error dialog if both fail.
	 */
	private void startVideo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure here, whether network, a null body, bad JSON or a missing key,
					// is caught as a Throwable and sends control to the mHlsUrl attempt.
					byte[] data = new HttpConnector(WBApplication.getAppContext()).request(mHlsHdUrl, null);
					String info = new String(data, "UTF-8");
					JSONObject json = new JSONObject(info).getJSONObject("data");
					final String url = json.getString("rtmp_url");
					final String streamName = json.getString("rtmp_live");

					// The player and the button are only touched on the UI thread, because this
					// code runs on the background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mVideoView.setVideoPath(url + "/" + streamName);
							mVideoView.start();
							mPlayStatusIb.setImageResource(R.drawable.hb);
						}
					});
				} catch (Throwable t) {
					try {
						// For the fallback, data.hls_url is used as the full path with no joining.
						byte[] data = new HttpConnector(WBApplication.getAppContext()).request(mHlsUrl, null);
						String info = new String(data, "UTF-8");
						JSONObject json = new JSONObject(info).getJSONObject("data");
						final String u = json.getString("hls_url");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mVideoView.setVideoPath(u);
								mVideoView.start();
								mPlayStatusIb.setImageResource(R.drawable.hb);
							}
						});
					} catch (Throwable tt) {
						// Both requests failed, so the overlay is hidden and the closing error
						// dialog is shown.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showErrorDialog("视频播放失败！");
							}
						});
					}
				}
			}
		};
		// The thread service is looked up under the key "thread", and each call queues a new task
		// named "requestLiveHls".
		IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getService("thread");
		thread.execute(r, "requestLiveHls");
	}

	/**
	 * Touching outside does not dismiss the dialog, and its single button both dismisses it and
	 * finishes the activity.
	 */
	final void showErrorDialog(String message) {
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setMessage(message)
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
}
