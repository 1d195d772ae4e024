/*
 * Asks the server whether a newer build exists and hands the answer to an IUpdateCallback on the
 * main thread. startUpdate stores the context and callback in fields, then sends an asynchronous
 * request whose listener reads those fields when the reply arrives. Each handled status posts
 * onResult through a main-looper handler.
 */
package com.dratevik.wildbirds.modules.update;

import android.content.Context;
import android.os.Looper;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.update.IUpdateCallback;
import com.dratevik.wildbirds.core.update.IUpdateDelegate;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.update.UpdateHelper;
import com.dratevik.wildbirds.modules.common.api.update.WbMsgUpdateDO;
import com.dratevik.wildbirds.modules.common.api.update.WbMsgUpdateReq;
import com.dratevik.wildbirds.utils.Utils;

public class UpdateDelegate implements IUpdateDelegate {
    @Override
    public void startUpdate(Context context, IUpdateCallback callback) {
        // A second call before the reply arrives overwrites these, so the earlier response is
        // delivered to the newer callback and context.
        this.context = context;
        this.callback = callback;

        WbMsgUpdateReq request = new WbMsgUpdateReq();
        request.osType = 2;
        request.version = Utils.getVersionCode();
        UpdateHelper updateHelper = new UpdateHelper(request);
        updateHelper.setListener(dataListener);
        apiHandler.sendAsync("requestUpdate", updateHelper);
    }

    SafeHandler handler = new SafeHandler(Looper.getMainLooper());
    Context context;
    IUpdateCallback callback;

    private ApiHandler apiHandler = new ApiHandler();
    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int status, int errorCode, Object... params) {

            // Statuses -2 and -1 report null, which the callback treats as no update; any status
            // other than -2, -1 or 0 produces no callback at all.
            switch (status) {
                // request failed
                case -2 :
                case -1 :
                    // Posting to the main looper lets the callback show toasts and dialogs even
                    // when the listener runs on another thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(context, null);
                        }
                    });
                    break;

                case 0:
                    // Success needs status 0, error code 0 and at least one param; only then is
                    // the first param passed on as the update info, otherwise null is reported.
                    if (errorCode == 0 && params != null && params.length > 0) {
                        final WbMsgUpdateDO updateInfo = (WbMsgUpdateDO) params[0];
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(context, updateInfo);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(context, null);
                            }
                        });
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
