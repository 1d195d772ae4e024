/*
 * Plays a splash video from a path passed in the intent and offers a skip button; completion, a
 * playback error and skip all take the same exit. With no "from" extra the exit is gotoMain;
 * otherwise the activity just finishes and returns to whatever launched it. A blank path falls
 * back to the image splash. Playback pauses in onPause and resumes in onResume.
 */
package com.dratevik.wildbirds.modules.splash;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.video.player.VideoView;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 视频播放页面
 */
public class SplashVideoActivity extends BaseSplashActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        View.OnClickListener {

    private static final String VIDEO_PATH = "video_path";
    private static final String FROM = "from";

    /**
     * Set only by onPause, so onResume restarts playback after a pause but not on the first resume
     * right after onCreate has started it.
     */
    private boolean isPaused = false; // 记录播放器的状态
    private VideoView mVideoView;
    private String mVideoPath; // 视频路径
    private String mFrom; // 来源

    /**
     * 开始播放视频
     */
    public static void gotoPlayVideo(Activity activity, String videoPath) {
        // A null source means this video exits through gotoMain.
        gotoPlayVideo(activity, videoPath, null);
    }

    public static void gotoPlayVideo(Activity activity, String videoPath, String from) {
        Intent intent = new Intent(activity, SplashVideoActivity.class);
        intent.putExtra(VIDEO_PATH, videoPath);
        intent.putExtra(FROM, from);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_video);
        mVideoPath = getIntent().getStringExtra(VIDEO_PATH);
        // Returning right after the fallback leaves mVideoView null; onResume and onPause skip
        // their work in that case.
        if (StringUtil.isBlank(mVideoPath)) {
            gotoDefaultSplash();
            return;
        }
        mFrom = getIntent().getStringExtra(FROM);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        findViewById(R.id.splash_skip_btn).setOnClickListener(this);
        initVideoViewSize();
        // Exceptions during player setup are swallowed; the skip button still leads out.
        try {
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.requestFocus();
            mVideoView.start();
        } catch (Throwable e) {
        }
    }

    /**
     * 初始化视频的大小
     */
    private void initVideoViewSize() {
        // 重新请求布局并刷新
        mVideoView.requestLayout();
        mVideoView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            try {
                if (isPaused) {
                    isPaused = false;
                    mVideoView.start();
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            try {
                // isPaused is set after pause(), so if pause throws, the flag stays false and
                // onResume does not call start.
                mVideoView.pause();
                isPaused = true;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        gotoActivity();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        gotoActivity();
        // Returning true reports the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.splash_skip_btn: {
                gotoActivity();
            }
            break;
            default: {
                break;
            }
        }
    }

    private void gotoActivity() {
        // A blank source, including null from the one-argument gotoPlayVideo, goes through the
        // login check; any other source just closes the video.
        if (StringUtil.isBlank(mFrom)) {
            gotoMain();
        } else {
            finish();
        }
    }
}
