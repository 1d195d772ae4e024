/*
 * Inflated from XML, this view drives an IIjkVideoPlayer set through setMediaPlayer. After
 * inflation it wires the pause button, seek bar and time labels, and it adds a volume overlay on
 * top. Showing and hiding switch each collected child between VISIBLE and GONE and track the
 * result in mShowing. A Handler runs the auto-hide timeout, the volume overlay timeout and a
 * progress refresh aligned to whole seconds. Taps toggle the controls, vertical swipes step the
 * music volume, and media keys play or pause; a visibility listener, when set, takes over show and
 * hide entirely.
 */
package com.dratevik.wildbirds.modules.video.player.ijk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoControllerView extends FrameLayout {

    private static final String TAG = IjkMediaPlayer.class.getName();

    // 当前 VideoControllerView 所添加的 view 是否可见
    boolean mShowing = false;

    /**
     * Default auto-hide delay in milliseconds; mShowTimeout starts at this value and the
     * no-argument show() uses it.
     */
    private static final int sDefaultTimeout = 5000;

    /**
     * Milliseconds the volume overlay stays up after the last swipe step.
     */
    private static final int sDefaultVolumeTimeout = 1000;

    /**
     * Handler codes: FADE_OUT hides the controls, FADE_VOLUME_OUT hides the volume overlay, and
     * SHOW_PROGRESS refreshes the bar and reschedules itself.
     */
    private static final int FADE_OUT = 1;

    private static final int FADE_VOLUME_OUT = 2;

    private static final int SHOW_PROGRESS = 3;

    private Context mContext;

    private GestureDetector mGestureDetector;

    /**
     * The screen sizes set the swipe step size in onScroll, and mCurrentVolume is re-read from
     * AudioManager before each use.
     */
    private int mMaxVolume, mCurrentVolume, mScreenHeight, mScreenWidth, mShowTimeout = sDefaultTimeout, mVolumeTimeout = sDefaultVolumeTimeout;

    // 总时长
    private TextView mEndTime;

    private View            mPauseButton;

    TextView        mCurrentTime;

    // 播放进度条
    private SeekBar mProgress;

    /**
     * Lets showVolume and hideVolume change the overlay only on real transitions.
     */
    private boolean     mShowingVolume = false;

    /**
     * Stays null until setMediaPlayer is called, so each use here checks it first.
     */
    IIjkVideoPlayer mPlayer;

    /**
     * mFormatter writes into this builder, so stringForTime empties it before each format.
     */
    private StringBuilder   mFormatBuilder;

    private TextView        mVolumeText;

    private ImageView       mVolumeImg;

    private View            mVolumeController;

    /**
     * Set on each press; mLastUpdateY then moves to wherever the last volume step fired, so steps
     * are measured from there.
     */
    private float           mDownY, mDownX, mLastUpdateY;

    private Formatter       mFormatter;

    // 控制器显示或隐藏时的回调
    private OnIjkVideoControllerListener mOnMediaControllerListener;

    private AudioManager  mAudioManager;

    /**
     * The controls are looked up under the view itself, among its inflated children.
     */
    private View mRoot = this;

    /**
     * True while the user drags the seek bar; setProgress returns early then so the bar is not
     * overwritten under the finger.
     */
    boolean  mDragging;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                // 隐藏视图
                case FADE_OUT:
                    hide();
                    break;
                case FADE_VOLUME_OUT:
                    hideVolume();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // 不在拖动视图的状态下，定时刷新进度
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * When set, show and hide only report the wanted visibility to it and leave the views,
     * mShowing and timers untouched.
     */
    private OnControllerViewVisibleChangedListener mOnControllerViewVisibleChangedListener;

    /**
     * The children that show and hide toggle. It is filled at inflation before the volume overlay
     * is added, cleared on detach, and refilled on attach without the overlay, so the overlay is
     * never hidden along with the controls.
     */
    private List<View> mChildViews;

    public IjkVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        // The children exist only after inflation, so the views are wired here; initGestureControl
        // reads the audio levels once.
        initControllerView(mRoot);

        initGestureControl();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refills only after a detach emptied the list, since the first attach finds it already
        // filled by onFinishInflate.
        if (mChildViews != null && mChildViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mVolumeController) {
                    mChildViews.add(child);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mChildViews != null) {
            mChildViews.clear();
        }
        super.onDetachedFromWindow();
    }


    /**
     * The pause button, seek bar and time labels may be absent; their fields then stay null and
     * later code checks them. The bar uses a fixed 0-1000 scale that setProgress and
     * onProgressChanged convert to and from milliseconds.
     */
    private void initControllerView(View v) {
        mPauseButton = v.findViewById(R.id.gE);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }


        mChildViews = new ArrayList<View>();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mChildViews.add(child);
        }

        // Inflated separately and added last, after mChildViews was collected, so it sits on top
        // and is left out of the toggled children.
        mVolumeController = View.inflate(mContext, R.layout.bh, null);

        mVolumeImg = (ImageView) mVolumeController.findViewById(R.id.gH);
        mVolumeText = (TextView) mVolumeController.findViewById(R.id.gF);

        addView(mVolumeController);
        Pair<Integer, Integer> screensize = UiUtils.getScreenSize(mContext);

        mScreenWidth = screensize.first;
        mScreenHeight = screensize.second;

        mProgress = (SeekBar) v.findViewById(R.id.iw);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.oC);
        mCurrentTime = (TextView) v.findViewById(R.id.oE);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * The stream maximum is the 100% reference in setVolume, and the detector receives the events
     * passed on by onTouchEvent.
     */
    private void initGestureControl() {
        // 音量管理者
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 获取系统最大音量
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前的可用的媒体音量
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 设置触屏回调
        mGestureDetector = new GestureDetector(getContext(), new TouchControlGestureListener());
    }

    /**
     * Calling show() first also restarts the auto-hide countdown before playback is toggled.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 先显示被隐藏的视图
            show();
            doPauseResume();
        }
    };

    /**
     * Chooses start or pause from the player's current state, and does nothing without a player.
     */
    final void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    private void toggleMediaControlsVisibility() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // uniqueDown limits actions to the first down event, so held keys and key-up events do not
        // toggle again, though they are still consumed.
        boolean uniqueDown = false;
        boolean handled = false;
        int keyCode = event.getKeyCode();

        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            uniqueDown = true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueDown) {
                    doPauseResume();
                    show(mShowTimeout);
                    if (mPauseButton != null) {
                        mPauseButton.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown && mPlayer != null && !mPlayer.isPlaying()) {
                    mPlayer.start();
                    show(mShowTimeout);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown && mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    show(mShowTimeout);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
                // don't show the controls for volume adjustment
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    toggleMediaControlsVisibility();
                }
                return true;
            // Back goes to default dispatch so it can reach the hosting screen.
            case KeyEvent.KEYCODE_BACK:
                return super.dispatchKeyEvent(event);
        }

        handled = super.dispatchKeyEvent(event);

        return handled;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Any trackball motion toggles the controls; returning false leaves the event unconsumed.
        toggleMediaControlsVisibility();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a player the touch is consumed and ignored. Before the playback state it returns
        // false so the event passes on; otherwise the gesture detector tells a tap from a swipe.
        if (mPlayer == null) {
            return true;
        }
        if (!mPlayer.isInPlaybackState()) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);

        return true;
    }


    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility requests run show or hide, which toggle the children; the container's own
        // visibility is not changed here.
        switch (visibility) {
            case View.VISIBLE:
                show();
                break;
            case View.INVISIBLE:
            case View.GONE:
                hide();
                break;
        }
    }

    public void setMediaPlayer(IIjkVideoPlayer player) {
        mPlayer = player;
    }

    public void setOnMediaControllerListener(OnIjkVideoControllerListener listener) {
        mOnMediaControllerListener = listener;
    }

    public void setOnControllerViewVisibleChangedListener(OnControllerViewVisibleChangedListener listener) {
        mOnControllerViewVisibleChangedListener = listener;
    }


    /**
     * Applies from the next show(); a value of zero or less schedules no new FADE_OUT there.
     */
    public void setShowTimeout(int showTimeout) {
        mShowTimeout = showTimeout;
    }

    public void show() {
        show(mShowTimeout);
    }

    /**
     * 显示播放控制器
     * @param timeout
     */
    public void show(int timeout) {

        // A listener takes over completely: it is told, and nothing else runs, including the
        // progress refresh.
        if (mOnControllerViewVisibleChangedListener != null) {
            mOnControllerViewVisibleChangedListener.onVisibilityChanged(true);
            return;
        }

        // Only a hidden controller with collected children is revealed, so repeated calls just
        // reschedule timers; setProgress runs first so the controls open with current values.
        if (!mShowing && mChildViews != null && !mChildViews.isEmpty()) {
            setProgress();

            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            for (View v : mChildViews) {
                v.setVisibility(View.VISIBLE);
            }

            mShowing = true;

            if (mOnMediaControllerListener != null) {
                mOnMediaControllerListener.onShown();
            }
        }

        // Sent on every call, so showing again also restarts the refresh after a pause. Removing
        // FADE_OUT before sending keeps one pending hide and restarts its countdown.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout > 0) {
            mHandler.removeMessages(FADE_OUT);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void hide() {
        if (mOnControllerViewVisibleChangedListener != null) {
            mOnControllerViewVisibleChangedListener.onVisibilityChanged(false);
            return;
        }

        // Stops the refresh loop even when the controls are already hidden.
        mHandler.removeMessages(SHOW_PROGRESS);

        if (mShowing && mChildViews != null && !mChildViews.isEmpty()) {

            for (View v : mChildViews) {
                v.setVisibility(View.GONE);
            }

            mShowing = false;

            if (mOnMediaControllerListener != null) {
                mOnMediaControllerListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void onVolumeSlide(float percent) {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only the sign of percent matters: each call moves the level one system step, within 0
        // and the maximum. Flags of 0 request no system volume UI.
        if (percent > 0 && mCurrentVolume < mMaxVolume) {
            // 向上滑动
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        } else if (percent < 0 && mCurrentVolume > 0) {
            // 向下滑动
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
        showVolume(mVolumeTimeout);
    }

    /**
     * 显示音量
     * @param timeout
     */
    private void showVolume(int timeout) {
        if (!mShowingVolume) {
            mVolumeController.setVisibility(View.VISIBLE);
            mShowingVolume = true;
        }
        setVolume();

        Message msg = mHandler.obtainMessage(FADE_VOLUME_OUT);
        // Each step cancels the pending hide, so the overlay goes away mVolumeTimeout ms after the
        // last step.
        if (timeout > 0) {
            mHandler.removeMessages(FADE_VOLUME_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    private void setVolume() {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division, e.g. level 7 of maximum 15 gives 700 / 15 = 46, which falls in the
        // band above 30; the four icons cover above 65, above 30, above 0, and 0.
        int volume = (mCurrentVolume * 100) / mMaxVolume;

        if (volume < 0) {
            volume = 0;
        }

        if (volume > 65) {
            mVolumeImg.setImageResource(R.drawable.cO);
        } else if (volume > 30) {
            mVolumeImg.setImageResource(R.drawable.cQ);
        } else if (volume > 0) {
            mVolumeImg.setImageResource(R.drawable.cP);
        } else {
            mVolumeImg.setImageResource(R.drawable.cN);
        }
        mVolumeText.setText(volume + "%");
    }


    final void hideVolume() {
        if (mShowingVolume) {
            // INVISIBLE keeps the overlay's layout space.
            mVolumeController.setVisibility(View.INVISIBLE);
            mShowingVolume = false;
        }
    }

    // 更新进度条和时间显示
    final long setProgress() {
        // Returns 0 without touching the views while dragging or without a player.
        if (mPlayer == null || mDragging) {
            return 0;
        }

        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();

        if (mProgress != null) {
            // A duration of zero or less leaves the bar unchanged and avoids dividing by zero;
            // otherwise position maps to 0-1000, e.g. 30000 of 120000 ms gives 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;

                mProgress.setProgress((int) pos);
            }
            // The 0-100 buffer percentage times 10 fits the bar's 0-1000 range.
            int percent = mPlayer.getBufferPercentage();
            // 设置二次缓冲进度
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        // The handler uses this position to align its next refresh to the second.
        return position;
    }

    // 将毫秒格式化为时间字符串
    final String stringForTime(long timeMs) {
        // Truncates to whole seconds and shows hours only when nonzero, e.g. 3725000 ms gives
        // 1:02:05 and 65000 ms gives 01:05.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so it is emptied first, and the result
        // becomes a String before the next call reuses it.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    class TouchControlGestureListener extends GestureDetector.SimpleOnGestureListener {

        private TouchControlGestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps toggle the controls only once the player is in playback state, and every tap is
            // reported as handled.
            if (mPlayer == null || !mPlayer.isInPlaybackState()) {
                return true;
            }
            toggleMediaControlsVisibility();
            return true;
        }


        @Override
        public boolean onDown(MotionEvent event) {
            // Setting mLastUpdateY to the press point makes each swipe measure its volume steps
            // from its own start.
            mDownY = event.getY();
            mDownX = event.getX();
            mLastUpdateY = mDownY;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ret = true;
            // distanceX=lastScrollPositionX-currentScrollPositionX，因此為正時代表往左滑動
            // distanceY=lastScrollPositionY-currentScrollPositionY，因此為正時代表往上滑動
            if (0.5f * Math.abs(distanceY) > Math.abs(distanceX)) {
                // Reached only when vertical movement is more than twice the horizontal; the
                // shorter screen side sets the step size.
                int min = Math.min(mScreenWidth, mScreenHeight);

                float currentY = e2.getY();
                // A step fires once the finger has moved over 5% of that side since the last step,
                // e.g. 54 px on a 1080x1920 screen. Upward motion gives a positive argument and
                // raises the volume, and resetting mLastUpdateY lets a long swipe make several
                // steps.
                if (Math.abs(currentY - mLastUpdateY) / min > 0.05f) {
                    // 调节音量
                    onVolumeSlide(mLastUpdateY - currentY);
                    mLastUpdateY = currentY;
                }
            } else {
                // Mostly horizontal scrolls go to the default handler.
                ret = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return ret;
        }
    }

    /**
     * Starting a drag freezes auto-hide and refresh, each move seeks live, and releasing restarts
     * both through show().
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // 防止在手动拖动进度条过程中意外取消显示
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes set by setProgress arrive with fromuser false and are ignored. User moves
            // seek at once, e.g. progress 250 of a 120000 ms video seeks to 30000 ms.
            if (!fromuser || mPlayer == null) {
                return;
            }
            long newposition = (mPlayer.getDuration() * progress) / 1000L;
            mPlayer.seekTo(newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show();
        }
    };

    /**
     * Lets a host take over visibility: show and hide report true or false to it instead of
     * toggling the children.
     */
    public interface OnControllerViewVisibleChangedListener {
        public void onVisibilityChanged(boolean visibility);
    }

}
