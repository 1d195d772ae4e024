/*
 * Test entry button that opens the category tab demo screen.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Intent;
import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.testentry.testcase.categorytab.CategoryTabDemoActivity;

@UITestCase(title="category tab", enabled = true)
public class CategoryTabCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        // The context used here is the field inherited from DefaultTestCase. The explicit intent
        // targets the demo activity inside this app.
        Intent intent = new Intent(context, CategoryTabDemoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getName() {
        return "category tab case";
    }
}
