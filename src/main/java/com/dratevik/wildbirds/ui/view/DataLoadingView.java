/*
 * Shows one of three states: a loading indicator whose icon-font glyph cycles through four frames,
 * nothing at all once loading succeeds, or an alert with message, icon and optional button for
 * empty, network or general errors. The frames are driven by a handler message that queues itself
 * again, so each state change first clears pending messages to keep only one loop alive. Every
 * error variant funnels into the five-argument loadError and differs only in its texts, its icon
 * and whether the icon background shows.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.UiUtils;

public class DataLoadingView extends FrameLayout {

    private static final int WHAT_START_PROGRESS_ANIM = 0;

    private Context mContext;
    SafeHandler mHandler;

    IconFontTextView mProgressIftv;
    int mAnimIndex = 0;
    /**
     * Resource ids of the four frames the progress glyph shows in turn.
     */
    int[] mAnimImages = new int[] { R.string.aZ, R.string.ba, R.string.bb, R.string.bc};

    private View mAlertLayout;
    private TextView mMsgTv;
    private Button mButton;
    private TextView mIconTv;
    private View mIconBgView;

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean consumed = false;
            switch (msg.what) {
                case WHAT_START_PROGRESS_ANIM:
                    // mAnimIndex only grows and the modulo picks the frame, so index 5 shows the
                    // second of the four frames; the message then queues itself again 200 ms
                    // later.
                    mProgressIftv.setText(mAnimImages[mAnimIndex % mAnimImages.length]);
                    mAnimIndex++;
                    mHandler.sendEmptyMessageDelayed(WHAT_START_PROGRESS_ANIM, 200);
                    consumed = true;
                    break;
            }
            return consumed;
        }
    };

    public DataLoadingView(Context context) {
        super(context);
        init(context);
    }

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * One params object is shared by every loadError call, which resets its margins each time
     * before applying it to the message text.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private void init (Context context) {
        mContext = context;
        mHandler = new SafeHandler(mCallback);
        setBackgroundResource(R.color.bh);
        // add progress view
        View progressView = LayoutInflater.from(mContext).inflate(R.layout.as, null);
        mProgressIftv = (IconFontTextView) progressView.findViewById(R.id.cd);
        mAlertLayout = progressView.findViewById(R.id.ce);
        mMsgTv = (TextView) progressView.findViewById(R.id.cc);
        mButton = (Button) progressView.findViewById(R.id.bZ);
        mIconTv = (TextView) progressView.findViewById(R.id.ca);
        mIconBgView = progressView.findViewById(R.id.cb);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiUtils.dpToPx(210), UiUtils.dpToPx(210));
        params.topMargin = UiUtils.dpToPx(90);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(progressView, params);
    }

    public void dataLoading() {
        setVisibility(View.VISIBLE);
        mAlertLayout.setVisibility(View.GONE);
        mProgressIftv.setVisibility(View.VISIBLE);
        // Restarts the frame loop from the first frame, even if it was already running.
        initAnim();
    }

    public void dataLoadSuccess() {
        setVisibility(View.GONE);
        // Stopping the loop here keeps the hidden view from changing its glyph every 200 ms.
        clearAnim();
    }

    public void noContentView() {
        loadError(getResources().getString(R.string.dC), getResources().getString(R.string.du),
                R.string.bO, false, null);
    }

    public void noContentView(View.OnClickListener listener) {
        loadError(getResources().getString(R.string.dC), getResources().getString(R.string.du),
                R.string.bO, false, listener);
    }

    public void networkError(View.OnClickListener listener) {
        loadError(getResources().getString(R.string.dD), getResources().getString(R.string.dG),
                R.string.ce, true, listener);
    }

    public void loadError() {
        loadError(getResources().getString(R.string.dC), getResources().getString(R.string.dB),
                R.string.bO, false, null);
    }

    public void loadError(String msg) {
        loadError(getResources().getString(R.string.dC), msg,
                R.string.bO, false, null);
    }

    public void loadError(View.OnClickListener listener) {
        loadError(getResources().getString(R.string.dC), getResources().getString(R.string.dB),
                R.string.bO, false, listener);
    }

    /**
     * btnText labels the button, iftText is a string resource id set on the icon view, and
     * showIconBgView decides both the icon background's visibility and the message's top margin.
     */
    public void loadError(String btnText, String message, int iftText, boolean showIconBgView, View.OnClickListener listener) {
        setVisibility(VISIBLE);
        mProgressIftv.setVisibility(GONE);
        mAlertLayout.setVisibility(VISIBLE);

        clearAnim();

        mButton.setText(btnText);
        mMsgTv.setText(message);
        mIconTv.setText(iftText);

        // With the icon background shown the message sits 16dp below it, otherwise only 3dp; the
        // side margins stay 12dp either way.
        if (showIconBgView) {
            layoutParams.setMargins(UiUtils.dpToPx(12),
                    UiUtils.dpToPx(16), UiUtils.dpToPx(12), 0);
            mIconBgView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.setMargins(UiUtils.dpToPx(12),
                    UiUtils.dpToPx(3), UiUtils.dpToPx(12), 0);
            mIconBgView.setVisibility(View.GONE);
        }
        mMsgTv.setLayoutParams(layoutParams);
        // A null listener hides the button, and passing null to setOnClickListener also clears any
        // listener left from an earlier call.
        if (listener == null) {
            mButton.setVisibility(GONE);
        } else {
            mButton.setVisibility(VISIBLE);
        }
        mButton.setOnClickListener(listener);
    }

    public View getDataLoadingView() {
        return this;
    }

    private void clearAnim () {
        mHandler.removeMessages(WHAT_START_PROGRESS_ANIM);
        mAnimIndex = 0;
    }

    private void initAnim () {
        // Clearing first keeps two message chains from running at once, which would double the
        // frame rate.
        clearAnim();
        mHandler.sendEmptyMessage(WHAT_START_PROGRESS_ANIM);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) mHandler.destroy();
    }
}
