/*
 * Sends a fixed sample ShareInfo through a Share instance when the test entry is tapped. The Share
 * object is created on the first tap from the inherited context and reused on later taps.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;

/**
 * @Description: 微信分享
 *
 */
@UITestCase(title = "第一组测试", enabled = true)
public class ShareWechatCase extends DefaultTestCase {
    private Share share;

    @Override
    public void onClick(View v) {
        sendTestShare();
    }

    @Override
    public String getName() {
        return "wechat 分享测试";
    }

    private void sendTestShare() {
        // Because creation is lazy, context has to be set by the time of the first click, since it
        // is passed to the Share constructor.
        if (share == null) {
            share = new Share(context);
        }
        ShareInfo info = new ShareInfo();
        info.description = "share test";
        info.title = "Share test";
        info.url = "http://www.share-test.example";
        info.imageUrl = "/sdcard/Test.jpg";
        share.sendShare(info);
    }
}
