/*
 * Base for a single UI test case shown as one button. init inflates the case layout, labels its
 * button with getName() when that is non-empty, and routes clicks to the abstract onClick.
 * Lifecycle callbacks are no-ops except onDestroy, which drops the context.
 */
package com.dratevik.android.testentry;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public abstract class DefaultTestCase implements ITestCase {
    /**
     * Root view handed out by getCaseView; null until init runs.
     */
    protected View caseView;
    protected Button button;
    public Context context;

    @Override
    public void init(Context context) {
        this.context = context;

        caseView = LayoutInflater.from(context).inflate(R.layout.caseLayout, null);
        button = (Button) caseView.findViewById(R.id.caseButton);

        if (!TextUtils.isEmpty(getName())) {
            button.setText(getName());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DefaultTestCase.this.onClick(view);
            }
        });
    }

    @Override
    public View getCaseView() {
        return caseView;
    }

    /**
     * The button exists only after init, so calling this earlier throws a NullPointerException.
     */
    public void setButtonText(String text) {
        this.button.setText(text);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Context is null from here on, so subclasses cannot rely on it in later callbacks.
        this.context = null;
    }

    @Override
    public void onActivityResultDelegate(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Subclasses put the test's action here; it receives the clicked button.
     */
    public abstract void onClick(View view);
}
