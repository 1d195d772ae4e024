/*
 * Plays a video full screen through an MDVRLibrary view, taking the source from the launching
 * Intent's data Uri or, when there is none, from a URL requested asynchronously by video id.
 * onCreate binds the views, builds the VR library and the player wrapper, and wires the player
 * callbacks; the library's surface-ready callback hands its Surface to the player. Once the player
 * is prepared, two runnables on the shared handler take over: one hides the title and controller
 * bars after five seconds, and the other refreshes the seek bar and time labels every second.
 * Touches bring the bars back, clear the one-time mask flag and go to the VR library. The
 * lifecycle callbacks pause, resume and release the library and the player together.
 */
package com.dratevik.wildbirds.modules.md360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.configs.BarrelDistortionConfig;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.video.player.api.GetVideoUrlHelper;
import com.dratevik.wildbirds.modules.video.player.api.WbMsgGetVideoUrlDO;
import com.dratevik.wildbirds.modules.video.player.api.WbMsgGetVideoUrlReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MD360PlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MD360PlayerActivity";

    /**
     * Intent extra keys written by gotoPlayVideo and read back in onCreate only when the Intent
     * carries no data Uri.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String VIDEO_TYPE = "video_type";
    private static final String VIDEO_TYPE_ID = "video_type_id";
    private static final String VIDEO_TITLE = "video_title";

    private ImageButton mPauseBtn;
    TextView mCurrentPositionTv;
    TextView mTotalDurationTv;
    private TextView mTitleTv;

    /**
     * Shared buffer for stringForTime; the Formatter appends into this builder, so it is emptied
     * before each call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    MDVRLibrary mVRLibrary;
    MD360MediaPlayerWrapper mMediaPlayerWrapper;
    View mMaskView;
    View mControllerLayout;
    View mTitleLayout;
    SeekBar mSeekBar;
    SafeHandler mHandler;

    SharedPreferences mSharedPreferences;
    /**
     * Mirrors the "is_first_play_360video" preference: onPrepared reloads it to decide whether the
     * mask view shows, and the first touch sets it to false both here and in storage.
     */
    boolean isFirstPlay360Video = true;

    /**
     * Launches by video id. If the id is missing or not positive, onCreate finishes without
     * sending a request.
     */
    public static void gotoPlayVideo(Context context, long videoId, String title, int videoType, long videoTypeId) {
        Intent intent = new Intent(context, MD360PlayerActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        intent.putExtra(VIDEO_TITLE, title);
        intent.putExtra(VIDEO_TYPE, videoType);
        intent.putExtra(VIDEO_TYPE_ID, videoTypeId);
        context.startActivity(intent);
    }

    /**
     * Launches with a direct Uri as the Intent data; onCreate prefers it over the id extras.
     */
    public static void startVideo(Context context, Uri uri) {
        start(context, uri, MD360PlayerActivity.class);
    }

    private static void start(Context context, Uri uri, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bC);

        mHandler = new SafeHandler();
        mSharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // The views are bound first because the library's build call looks up its host view by id
        // in the layout that was just set.
        initView();
        mVRLibrary = createVRLibrary();
        mMediaPlayerWrapper = new MD360MediaPlayerWrapper();
        mMediaPlayerWrapper.initPlayer();
        mMediaPlayerWrapper.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                findViewById(R.id.kj).setVisibility(View.GONE);
                // The preference is read here rather than in onCreate, so the mask appears only
                // once the video is ready.
                isFirstPlay360Video = mSharedPreferences.getBoolean("is_first_play_360video", true);
                if (isFirstPlay360Video) {
                    mMaskView.setVisibility(View.VISIBLE);
                } else {
                    mMaskView.setVisibility(View.GONE);
                }

                // Removing the pending hide before posting it again keeps a single five-second
                // timer running.
                mHandler.removeCallbacks(mGoneLayoutRunnable);
                mHandler.postDelayed(mGoneLayoutRunnable, 5000);
                mHandler.post(mUpdateProgressRunnable);
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Buffering start shows view kj and buffering end hides it again; the other info
                // codes are ignored.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        findViewById(R.id.kj).setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        findViewById(R.id.kj).setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // On any playback error the codes are logged, the activity closes and a toast
                // appears; returning true marks the error as handled.
                WBLog.warn(TAG, String.format("Play Error what=%d extra=%d", what, extra));
                finish();
                UiUtils.showToast(MD360PlayerActivity.this, "播放失败");
                return true;
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                // The frame size is passed on so the VR texture matches the decoded video
                // dimensions.
                mVRLibrary.onTextureResize(width, height);
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                finish();
            }
        });

        // get the media url
        Intent intent = getIntent();
        Uri playUri = null;
        if (intent != null) {
            playUri = intent.getData();
        }
        // setDataSource reports failure through its return value, and on failure prepare is
        // skipped and the activity closes.
        if (playUri != null) {
            if (mMediaPlayerWrapper.setDataSource(playUri.toString())) {
                mMediaPlayerWrapper.prepare();
            } else {
                UiUtils.showToast(this, "播放失败");
                finish();
            }
        } else {
            // Each extra defaults to -1, so an Intent without VIDEO_ID fails the check below and
            // the activity finishes.
            long videoId = getIntent().getLongExtra(VIDEO_ID, -1);
            int videoType = getIntent().getIntExtra(VIDEO_TYPE, -1);
            long videoTypeId = getIntent().getLongExtra(VIDEO_TYPE_ID, -1);
            String videoTitle = getIntent().getStringExtra(VIDEO_TITLE);
            if (videoId <= 0) {
                finish();
            } else {
                mTitleTv.setText(videoTitle);
                // The request carries the id, type and type id. The result arrives later in
                // mOnDataReceivedListener, which then prepares the player.
                WbMsgGetVideoUrlReq req = new WbMsgGetVideoUrlReq();
                req.mediaInfoId = videoId;
                req.type = videoType;
                req.typeId = videoTypeId;
                // UI send the req
                GetVideoUrlHelper helper = new GetVideoUrlHelper(req);
                helper.setListener(mOnDataReceivedListener);
                new ApiHandler().sendAsync("GetVideoUrlHelper", helper);
            }
        }
    }

    /**
     * Scheduled 5000 ms after prepare and after every touch. Any earlier pending run is removed
     * first, so the bars hide five seconds after the latest of these.
     */
    Runnable mGoneLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mTitleLayout.setVisibility(View.GONE);
            mControllerLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Progress loop. It reposts itself every 1000 ms while the player exists, and the pause branch
     * of onClick stops it. The seek bar uses thousandths, so position 30000 with duration 120000
     * gives 1000*30000/120000 = 250. A duration of 0 skips the seek bar update and avoids a
     * division by zero.
     */
    Runnable mUpdateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            IMediaPlayer player = mMediaPlayerWrapper.getPlayer();
            if (player != null) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                if (mSeekBar != null && duration > 0) {
                    // Multiplying before dividing keeps the precision; 30000/120000 alone would
                    // truncate to 0.
                    long pos = 1000 * position / duration;
                    mSeekBar.setProgress((int) pos);
                }

                if (mTotalDurationTv != null) {
                    mTotalDurationTv.setText(stringForTime(duration));
                }
                if (mCurrentPositionTv != null) {
                    mCurrentPositionTv.setText(stringForTime(position));
                }
                mHandler.postDelayed(mUpdateProgressRunnable, 1000);
            }
        }
    };

    private void initView() {
        findViewById(R.id.hB).setOnClickListener(this);
        mTitleLayout = findViewById(R.id.ih);
        mTitleTv = (TextView) findViewById(R.id.pi);
        mControllerLayout = findViewById(R.id.ig);
        mPauseBtn = (ImageButton) findViewById(R.id.jF);
        mSeekBar = (SeekBar) findViewById(R.id.iw);
        mCurrentPositionTv = (TextView) findViewById(R.id.oE);
        mTotalDurationTv = (TextView) findViewById(R.id.oC);
        mMaskView = findViewById(R.id.it);

        mPauseBtn.setImageResource(R.drawable.hb);
        mPauseBtn.setOnClickListener(this);
        // The maximum of 1000 matches the thousandths scale used by the progress loop and by the
        // seek listener.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The loop's own setProgress calls arrive with
                // fromUser false, so they do not trigger seeks. For example, progress 500 with
                // duration 200000 seeks to 100000 ms.
                if (fromUser) {
                    IMediaPlayer player = mMediaPlayerWrapper.getPlayer();
                    if (player != null) {
                        long duration = player.getDuration();
                        long newPosition = duration * progress / 1000L;
                        player.seekTo((int) newPosition);
                        if (mCurrentPositionTv != null) {
                            mCurrentPositionTv.setText(stringForTime((int) newPosition));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Converts milliseconds to "m:ss" text, or to "h:mm:ss" when there is at least one hour. For
     * example, 3725000 ms is 3725 s, which gives 1:02:05, while 65000 ms gives 01:05. Hours are
     * not wrapped, and leftover milliseconds are truncated.
     */
    final String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Without this reset the Formatter would append onto the previous result.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int resultCode, int seq, final Object... data) {
            // The result is handled on the UI thread because it touches views and the player.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Success requires result code 0, a non-empty data array, and a first element
                    // with a non-blank videoMediaUrl. Every other case shows a toast and closes
                    // the activity.
                    if (resultCode == 0 && data != null && data.length > 0) {
                        final WbMsgGetVideoUrlDO resultDO = (WbMsgGetVideoUrlDO) data[0];
                        if (resultDO == null || StringUtil.isBlank(resultDO.videoMediaUrl)) {
                            UiUtils.showToast(MD360PlayerActivity.this, "视频链接失效");
                            finish();
                        } else {
                            if (mMediaPlayerWrapper.setDataSource(resultDO.videoMediaUrl)) {
                                mMediaPlayerWrapper.prepare();
                            } else {
                                UiUtils.showToast(MD360PlayerActivity.this, "播放失败");
                                finish();
                            }
                        }
                    } else {
                        UiUtils.showToast(MD360PlayerActivity.this, "视频链接失效");
                        finish();
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // View hB closes the activity, and jF toggles playback. Pausing swaps the icon to hc and
        // stops the progress loop. Starting restores the hb icon that initView sets and restarts
        // the loop.
        switch (v.getId()) {
            case R.id.hB:
                finish();
                break;
            case R.id.jF:
                IMediaPlayer player = mMediaPlayerWrapper.getPlayer();
                if (player != null) {
                    if (player.isPlaying()) {
                        // pause
                        player.pause();

                        mPauseBtn.setImageResource(R.drawable.hc);
                        mHandler.removeCallbacks(mUpdateProgressRunnable);
                    } else {
                        // play
                        player.start();

                        mPauseBtn.setImageResource(R.drawable.hb);
                        mHandler.post(mUpdateProgressRunnable);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs for every touch event, moves included, so the bars stay visible while the user
        // keeps touching.
        mTitleLayout.setVisibility(View.VISIBLE);
        mControllerLayout.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mGoneLayoutRunnable);
        mHandler.postDelayed(mGoneLayoutRunnable, 5000);

        // The mask is dismissed on the first touch, and the flag is persisted through
        // SharedPreferencesBridge, so later videos skip the mask.
        if (isFirstPlay360Video) {
            isFirstPlay360Video = false;
            mMaskView.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("is_first_play_360video", false);
            SharedPreferencesBridge.apply(editor);
        }

        // The VR library gets the event first for drag and pinch; the activity's default handling
        // only sees events the library declines.
        if (mVRLibrary.handleTouchEvent(event)) {
            return true;
        } else if (super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The library, the player wrapper and the handler are torn down together; after this, no
        // runnable or surface callback should reach the player.
        mVRLibrary.onDestroy();
        mMediaPlayerWrapper.release();
        mHandler.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Rendering and playback pause together in the background, and onResume restarts both.
        mVRLibrary.onPause(this);
        mMediaPlayerWrapper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mVRLibrary.onResume(this);
        mMediaPlayerWrapper.resume();
    }

    /**
     * Built in normal display mode with touch interaction and pinch zoom, and barrel distortion
     * disabled by default. The not-supported and click callbacks do nothing, and the library
     * attaches to view ff in the layout.
     */
    protected MDVRLibrary createVRLibrary() {
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_TOUCH)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // The library creates the Surface for its texture, and the player renders
                        // decoded frames into it.
                        mMediaPlayerWrapper.getPlayer().setSurface(surface);
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                    }
                })
                .pinchEnabled(true)
                .gesture(new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent event) {
                    }
                })
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false))
                .build(R.id.ff);
    }

}
