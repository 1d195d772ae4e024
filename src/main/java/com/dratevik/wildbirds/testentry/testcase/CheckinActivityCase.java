/*
 * Test entry button that launches CheckinActivity directly, through an explicit intent built from
 * the inherited context.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.checkin.CheckinActivity;

@UITestCase(title="2.0 ui", enabled = true)
public class CheckinActivityCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        // No extras are put on the intent, so the activity gets no input from this case.
        Intent intent = new Intent(context, CheckinActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getName() {
        return "签到页面";
    }
}
