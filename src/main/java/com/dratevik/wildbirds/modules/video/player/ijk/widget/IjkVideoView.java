/*
 * Plays one video source at a time through an IjkMediaPlayer drawn on this view's surface, and
 * tracks a small playback state that gates the control calls. setVideoURI builds a fresh player,
 * wires the internal listeners and prepares it asynchronously. The surface callback and
 * setVideoURI can happen in either order: whichever comes second attaches the surface. Internal
 * prepared, completion and error handlers update the state and hide the controller first, then
 * forward to the listeners the client set. Detaching from the window releases the player.
 */
package com.dratevik.wildbirds.modules.video.player.ijk.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live player's video (layout by, #rH): an IjkMediaPlayer drawing on this SurfaceView, with
 * IjkVideoControllerView as its controls. The player starts by itself once prepared (ijkplayer's
 * start-on-prepared).
 */
public class IjkVideoView extends SurfaceView implements IIjkVideoPlayer {
    /**
     * The state codes are only compared for equality, mostly in isInPlaybackState, so their
     * numeric values carry no order.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private IMediaPlayer mMediaPlayer;
    /**
     * Goes IDLE, then PREPARING (setVideoURI), then PREPARED or PLAYING (onPrepared), then
     * PLAYING, PAUSED, PLAYBACK_COMPLETED or ERROR, and back to IDLE on detach.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; setVideoURI reads it to attach a
     * player created after the surface.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Both sizes stay 0 until the player's first size report.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private IjkVideoControllerView mMediaController;

    /**
     * Client listeners, called after this view's own handling of the same event; each may be null.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnPausedListener mOnPausedListener;
    private OnPlayingListener mOnPlayingListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so a player created later can be given this surface, and given to the
                // current player at once if one exists.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The surface is detached from the player, which keeps existing and can get a new
                // surface in the next surfaceCreated.
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
            }
        });
    }

    @Override
    public void setUserAgent(String userAgent) {
        // The player stand-in takes no string options.
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Releases any earlier player and prepares a new one on the uri; an unreadable source is reported
     * as an error.
     */
    @Override
    public void setVideoURI(Uri uri) {
        // Each call replaces the player, so a second call drops the first source along with that
        // player's listeners.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                mVideoWidth = width;
                mVideoHeight = height;
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // PLAYBACK_COMPLETED still counts as a playback state, so start() can play again
                // after the end.
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(mErrorListener);
        // May be null here; setOnInfoListener also pushes a listener set later onto the current
        // player.
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        // With no surface yet, surfaceCreated attaches it once it exists.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setSurface(mSurfaceHolder.getSurface());
        }
        try {
            mMediaPlayer.setDataSource(uri.toString());
            mMediaPlayer.prepareAsync();
            // Set only after both calls return; when either throws, the catch moves the state to
            // ERROR instead.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            // Routed through the internal error listener so the controller hides and the client's
            // error listener is called, as for a player error.
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    @Override
    public void setMediaController(IjkVideoControllerView controller) {
        mMediaController = controller;
        // The controller is given this view as its player and must not be null.
        controller.setMediaPlayer(this);
    }

    @Override
    public void setMediaBufferingIndicator(View view) {
        // The screen shows buffering itself, from the info listener.
    }

    @Override
    public void setVideoLayout(int layout) {
        // The surface always fills the view.
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Playback may already be running when preparation ends, so the state follows
            // isPlaying, and onPlaying fires only in that case.
            mCurrentState = mp.isPlaying() ? STATE_PLAYING : STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mp.isPlaying() && mOnPlayingListener != null) {
                mOnPlayingListener.onPlaying();
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // In ERROR, isInPlaybackState is false, so start, pause and seekTo do nothing until a
            // new setVideoURI.
            mCurrentState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // Returns false when no client listener is set, or when it does not handle the error.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
        // setVideoURI only hands this field to players it creates, so the current player gets it
        // here as well.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnInfoListener(l);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        // The player stand-in reports no buffering progress.
    }

    @Override
    public void setOnPausedListener(OnPausedListener l) {
        mOnPausedListener = l;
    }

    @Override
    public void setOnPlayingListener(OnPlayingListener l) {
        mOnPlayingListener = l;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void start() {
        // Ignored while idle, preparing or in error. From PAUSED or PLAYBACK_COMPLETED it resumes
        // and fires onPlaying.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mOnPlayingListener != null) {
                mOnPlayingListener.onPlaying();
            }
        }
    }

    @Override
    public void pause() {
        // Checking isPlaying keeps onPaused from firing for a call that pauses nothing.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mOnPausedListener != null) {
                mOnPausedListener.onPaused();
            }
        }
    }

    @Override
    public long getDuration() {
        // Outside a playback state the duration is -1 and the position 0, so callers get no value
        // from a player that is not prepared.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * The stand-in has the whole stream at once.
     */
    @Override
    public int getBufferPercentage() {
        // 100 whenever a player exists, 0 otherwise. No progress is reported in between.
        return mMediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean isInPlaybackState() {
        // True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release the state is IDLE, so all controls become no-ops until setVideoURI runs
        // again, for example after the view is reattached.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }
}
