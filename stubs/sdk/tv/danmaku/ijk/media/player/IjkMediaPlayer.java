/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native player, not served by
 * any registry; its native libraries can't load here). It decodes nothing: prepareAsync reads the
 * source's duration and video size with android.media.MediaMetadataRetriever (0 when it can't, as
 * for a live stream) and then reports the size and prepared, already playing unless the player option
 * "start-on-prepared" is 0 (ijkplayer's default is 1); start, pause and seekTo run a clock
 * that gives the position; when the position reaches a known duration it reports completion.
 * Events come on the looper of the thread that made the player (else the main looper).
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Nothing is decoded or drawn. A Java clock started by start(), paused by pause() and moved by
 * seekTo() gives the position, while ijkplayer decodes and renders natively.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler;
    private final Map<String, Long> options = new HashMap<String, Long>();

    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private long duration;
    /** The position when the clock last stopped or started. */
    private long position;
    private long clockStartedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    /**
     * Stored but never called in this stub, so no error and no info event (such as buffering start
     * or end) ever reaches the app, unlike ijkplayer.
     */
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            int width = 0;
            int height = 0;
            duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
                    retriever.setDataSource(dataSource, new HashMap<String, String>());
                } else if (dataSource.startsWith("file://")) {
                    retriever.setDataSource(dataSource.substring("file://".length()));
                } else {
                    retriever.setDataSource(dataSource);
                }
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                // Unknown length and size: played like a live stream.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            prepared = true;
            position = 0;
            // Of all the options kept by setOption, this is the only one that is read back, and
            // only at prepare time.
            Long startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startOnPrepared == null || startOnPrepared != 0) {
                start();
            }
            if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
                // The sample aspect ratio is always reported as 1:1 here, whereas ijkplayer
                // reports the stream's own.
                onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        }
    };

    private final Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Kept for the player's settings; the stand-in has no decoder for them to change.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
        prepared = false;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(prepareRunnable);
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        clockStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionRunnable);
    }

    @Override
    public void stop() {
        pause();
        handler.removeCallbacks(prepareRunnable);
        prepared = false;
        position = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        long target = Math.max(0, msec);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        position = target;
        if (playing) {
            clockStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - clockStartedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is only held and nothing is ever drawn on it, whereas ijkplayer renders the
        // video onto it.
        this.surface = surface;
    }

    @Override
    public void release() {
        stop();
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionRunnable);
        if (duration > 0) {
            handler.postDelayed(completionRunnable, duration - position);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
