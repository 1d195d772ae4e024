/*
 * Wraps an ijkplayer instance in a small state machine, so prepare, start, pause and stop are only
 * issued in states where they apply. initPlayer must run first: it builds the player, registers
 * this class as its prepared listener and applies decoder options. After setDataSource and
 * prepare, onPrepared starts playback by itself and then notifies any listener set through
 * setOnPreparedListener. pause, resume, stop and release move between the remaining states.
 */
package com.dratevik.wildbirds.modules.md360;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MD360MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {

    /**
     * Internal states; public calls made in any state other than the ones each method checks are
     * silently ignored.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = -1;

    protected IMediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private IMediaPlayer.OnPreparedListener preparedListener;

    public void initPlayer() {
        state = STATE_IDLE;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mediaPlayer, int i, int i1) {
                // Info events are reported as not handled.
                return false;
            }
        });
        configureOptions();
    }

    private void configureOptions() {
        // initPlayer always creates an IjkMediaPlayer, so the options are applied on that path.
        if (mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);//硬解
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);//读取视频的方向信息
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);//RV32
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60);//跳帧
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        }
    }


    public boolean setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // ERROR stops prepare from doing anything until initPlayer resets the state to IDLE.
            state = STATE_ERROR;
            return false;
        }
    }


    public IMediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public void prepare() {
        // A stopped player may be prepared again, as well as a fresh one.
        if (mediaPlayer != null && (state == STATE_IDLE || state == STATE_STOPPED)) {
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
        }
    }

    public void stop() {
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
        }
    }

    private void pausePlayer() {
        // Both the wrapper state and the player itself must report playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    private void startPlayer() {
        if (mediaPlayer != null && (state == STATE_PREPARED || state == STATE_PAUSED)) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Playback starts before the external listener runs, so that listener sees a player that
        // is already playing.
        state = STATE_PREPARED;
        startPlayer();
        if (preparedListener != null) {
            preparedListener.onPrepared(iMediaPlayer);
        }
    }

    public void pause() {
        pausePlayer();
    }

    public void resume() {
        startPlayer();
    }


    public void release() {
        // stop only acts when playing or paused; the state is not reset here, so initPlayer must
        // run before the wrapper is reused.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }


}
