package com.dratevik.wildbirds.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler whose owner drops it with destroy() (or one of its aliases) when the page or controller
 * goes away: all queued callbacks and messages are removed and the callback is released, so no
 * work runs against a dead owner. The callback is held strongly until then, because callers pass
 * anonymous callbacks that nothing else references.
 */
public class SafeHandler extends Handler {

    private Callback callback;

    public SafeHandler() {
        super();
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Callback callback) {
        super();
        this.callback = callback;
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Callback cb = callback;
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }

    public void removeAllMessages() {
        removeCallbacksAndMessages(null);
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        callback = null;
    }

    public void release() {
        destroy();
    }

    public void clear() {
        destroy();
    }
}
