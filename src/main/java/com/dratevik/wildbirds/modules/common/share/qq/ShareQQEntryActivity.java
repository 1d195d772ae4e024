/*
 * Bridges a caller to ShareQQ through a short-lived activity. sendShare stores the ShareInfo in a
 * static field and starts this activity with the scene as an extra. onCreate creates the ShareQQ
 * and starts the share, and onActivityResult forwards results so that ShareQQ's listener can
 * finish this activity.
 */
package com.dratevik.wildbirds.modules.common.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dratevik.wildbirds.modules.common.share.ShareInfo;

public class ShareQQEntryActivity extends Activity {
    private static final String QQ_APPID = "YOUR_QQ_APP_ID";
    private static final String KEY_SCENE = "key_scene";
    /**
     * Static so the value carries over to the newly started activity. A later sendShare overwrites
     * it, so only the latest ShareInfo is kept.
     */
    private static ShareInfo mShareInfo;
    private ShareQQ mShareQQ;

    public static void sendShare(Context context, ShareInfo shareInfo, int scene) {
        mShareInfo = shareInfo;
        Intent intent = new Intent(context, ShareQQEntryActivity.class);
        intent.putExtra(KEY_SCENE, scene);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareQQ = new ShareQQ(this, QQ_APPID);
        // A missing extra gives -1, which matches neither channel constant, so share starts
        // nothing.
        int scene = getIntent().getIntExtra(KEY_SCENE, -1);
        share(scene);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareQQ.onActivityResult(requestCode, resultCode, data);
    }

    private void share(int scene) {
        switch (scene) {
            case ShareQQ.CHANNEL_QQ:
                shareToQQ();
                break;
            case ShareQQ.CHANNEL_QZONE:
                shareToQzone();
                break;
        }
    }

    private void shareToQQ() {
        // With no stored ShareInfo, nothing is sent.
        if (mShareInfo != null) {
            mShareQQ.shareToQQ(mShareInfo);
        }
    }

    private void shareToQzone() {
        if (mShareInfo != null) {
            mShareQQ.shareToQzone(mShareInfo);
        }
    }

}
