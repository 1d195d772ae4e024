/*
 * Defines what a video view must offer so IjkVideoControllerView can drive it. It covers setting
 * the source and user agent, attaching a controller and buffering indicator, and choosing a layout
 * mode. It also covers registering IMediaPlayer event listeners plus paused and playing callbacks,
 * and the transport calls the controller polls for play state, position, duration and buffering.
 */
package com.dratevik.wildbirds.modules.video.player.ijk.widget;

import android.net.Uri;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IIjkVideoPlayer {
    /**
     * Layout modes passed to setVideoLayout, numbered 0 to 3.
     */
    int VIDEO_LAYOUT_ORIGIN          = 0;
    int VIDEO_LAYOUT_FIT_PARENT      = 1;
    int VIDEO_LAYOUT_FILL_PARENT     = 2;
    int VIDEO_LAYOUT_ASPECT_FILL_PARENT = 3;

    interface OnPausedListener {
        void onPaused();
    }

    interface OnPlayingListener {
        void onPlaying();
    }

    void setUserAgent(String userAgent);
    void setVideoPath(String path);
    void setVideoURI(Uri uri);

    void setMediaController(IjkVideoControllerView controller);

    void setMediaBufferingIndicator(View view);

    void setVideoLayout(int layout);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l);

    void setOnPausedListener(OnPausedListener l);

    void setOnPlayingListener(OnPlayingListener l);

    public int getVideoWidth();
    public int getVideoHeight();

    public void     start();
    public void     pause();
    public long    getDuration();
    public long    getCurrentPosition();
    /**
     * Takes the same unit as getDuration, since the controller computes targets as the duration
     * times a 0-1000 fraction.
     */
    public void     seekTo(long msec);
    public boolean  isPlaying();
    /**
     * The controller reads this as 0 to 100 and multiplies it by 10 to fit its 0-1000 seek bar.
     */
    public int      getBufferPercentage();
    public boolean  isInPlaybackState();
}
