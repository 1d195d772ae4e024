/*
 * Contract for a test entry that builds its own view in init, exposes it through getCaseView and
 * receives the host activity's lifecycle and activity-result callbacks.
 */
package com.dratevik.android.testentry;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface ITestCase {
    String getName();
    void init(Context context);
    View getCaseView();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResultDelegate(int requestCode, int resultCode, Intent data);
}
