/*
 * Opens the sticker demo screen by starting StickerDemoActivity from the inherited context
 * whenever the test entry is tapped.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.testentry.testcase.sticker.StickerDemoActivity;

/**
 * @Description: 贴纸功能demo
 *
 */
@UITestCase(title = "2.2", enabled = true)
public class StickerDemoCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        // This is an explicit Intent, so the activity has to be declared in this app's manifest.
        context.startActivity(new Intent(context, StickerDemoActivity.class));
    }

    @Override
    public String getName() {
        return "sticker demo";
    }
}
