/*
 * Test entry button that opens FansAttentionActivity directly, through an explicit intent built
 * from the inherited context.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.user.fansattention.FansAttentionActivity;

@UITestCase(title="2.0 ui", enabled = true)
public class FACase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        // No extras are set, so the screen starts without any input from this case.
        Intent intent = new Intent(context, FansAttentionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getName() {
        return "粉丝关注列表";
    }
}
