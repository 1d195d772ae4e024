/*
 * Sends a share to QQ or Qzone through the Tencent SDK and reports how it ended. The constructor
 * creates the Tencent client. shareToQQ or shareToQzone builds the request bundle, records the
 * destination in shareScene, and hands the bundle to the SDK together with the one shared
 * listener. The hosting activity must forward its onActivityResult here so the SDK can reach that
 * listener. Whatever the outcome, the listener releases the SDK resources, shows a toast, finishes
 * the activity and sends a local "action_share" broadcast carrying the channel name, a result code
 * and any text from Share.getData().
 */
package com.dratevik.wildbirds.modules.common.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareQQ {
    public static final int CHANNEL_QQ = 0;
    public static final int CHANNEL_QZONE = 1;

    /**
     * Each share call sets this before calling the SDK, and the listener reads it later to name
     * the channel in its broadcast. It therefore holds the last destination requested.
     */
    int shareScene; // 当前分享到的目的地
    private Tencent tencent; // QQ API
    /**
     * Held weakly so this object does not keep the activity alive. Each share call and each
     * listener callback returns early once the activity has been collected.
     */
    WeakReference<Activity> activityRef;

    public ShareQQ(Activity activity, String qqAppId) {
        this.activityRef = new WeakReference<Activity>(activity);

        tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
    }

    /**
     * Passes the activity result to the SDK with this object's listener. Without this forwarding,
     * none of the listener callbacks run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public void release() {
        tencent.releaseResource();
    }

    public void shareToQQ(ShareInfo shareInfo) {
        Activity shareActivity = activityRef.get();
        if (shareActivity == null) return;

        shareScene = CHANNEL_QQ;
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareInfo.title);
        bundle.putString("summary", shareInfo.description);
        bundle.putString("appName", shareActivity.getResources().getString(R.string.app_name));
        bundle.putString("targetUrl", shareInfo.url);
        // The image key is added only when imageUrl is not blank. Otherwise the bundle has no image
        // entry.
        if (!StringUtil.isBlank(shareInfo.imageUrl)) {
            bundle.putString("imageUrl", shareInfo.imageUrl);
        }

        tencent.shareToQQ(shareActivity, bundle, listener);
    }

    public void shareToQzone(ShareInfo shareInfo) {
        Activity shareActivity = activityRef.get();
        if (shareActivity == null) return;

        shareScene = CHANNEL_QZONE;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.description);
        params.putString("targetUrl", shareInfo.url);
        params.putString("appName", shareActivity.getResources().getString(R.string.app_name));
        // A blank imageUrl leaves the key out, so the Qzone post carries no image.
        if (!StringUtil.isBlank(shareInfo.imageUrl)) {
            // 图片地址以列表形式传入
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareInfo.imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);
        }
        tencent.shareToQzone(shareActivity, params, listener);
    }

    /**
     * One listener serves both channels. The three callbacks differ only in the toast text and the
     * key_result value: 1 on complete, 2 on error, 3 on cancel.
     */
    private IUiListener listener = new IUiListener() {
        private Intent intent;

        @Override
        public void onComplete(Object o) {
            // Resources are released before the activity check. They are freed even when the
            // activity is gone, in which case no toast or broadcast follows.
            release();

            Activity activity = activityRef.get();
            if (activity == null) return;

            UiUtils.showToast(activity, R.string.share_success, UiUtils.TOAST_SUCCESS);
            // A failure to finish the activity is only logged, so the broadcast below is still
            // sent.
            try {
                activity.finish();
            } catch (Throwable t) {
                WBLog.logException(t);
            }
            intent = new Intent("action_share");
            intent.putExtra("key_channel", channelName(shareScene));
            intent.putExtra("key_result", 1);
            // key_data is added only when Share.getData() returns non-blank text, so receivers
            // must allow for it being absent.
            String data = Share.getData();
            if (!StringUtil.isBlank(data)) {
                intent.putExtra("key_data", data);
            }
            WBBroadcastManager.sendLocalBroadcast(intent);
        }

        @Override
        public void onError(UiError uiError) {
            release();

            Activity activity = activityRef.get();
            if (activity == null) return;

            UiUtils.showToast(activity, R.string.share_failed, UiUtils.TOAST_FAIL);
            try {
                activity.finish();
            } catch (Throwable t) {
                WBLog.logException(t);
            }
            intent = new Intent("action_share");
            intent.putExtra("key_channel", channelName(shareScene));
            intent.putExtra("key_result", 2);
            String data = Share.getData();
            if (!StringUtil.isBlank(data)) {
                intent.putExtra("key_data", data);
            }
            WBBroadcastManager.sendLocalBroadcast(intent);
        }

        @Override
        public void onCancel() {
            release();

            Activity activity = activityRef.get();
            if (activity == null) return;

            UiUtils.showToast(activity, R.string.share_cancel, UiUtils.TOAST_FAIL);
            try {
                activity.finish();
            } catch (Throwable t) {
                WBLog.logException(t);
            }
            intent = new Intent("action_share");
            intent.putExtra("key_channel", channelName(shareScene));
            intent.putExtra("key_result", 3);
            String data = Share.getData();
            if (!StringUtil.isBlank(data)) {
                intent.putExtra("key_data", data);
            }
            WBBroadcastManager.sendLocalBroadcast(intent);
        }
    };

    /**
     * Maps shareScene to the key_channel string. Any value other than the two channel constants
     * gives null.
     */
    private String channelName(int scene) {
        switch (scene) {
            case CHANNEL_QQ:
                return "qq";
            case CHANNEL_QZONE:
                return "qzone";
        }
        return null;
    }
}
