/*
 * Base FragmentActivity with the same lifecycle bookkeeping as BaseActivity: registration with
 * WBActivityManager by class name, a model carrying the intent and a per-instance "page_key", page
 * start and end reporting in onResume and onPause, and cleanup in onDestroy. It is the root of the
 * message chain, so fragments attached to it bubble unhandled messages here. Back presses arrive
 * as message 101 and finish the activity.
 */
package com.dratevik.wildbirds.app.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.app.mvc.Model;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.picasso.WbPicassoManager;

public abstract class BaseFragmentActivity extends FragmentActivity implements IController {

    protected IModel model;
    /**
     * Package-private and spelled differently from BaseActivity's isForeground.
     */
    boolean isForegound = false;
    protected boolean destroyed;
    private String mPageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WBActivityManager.pushActivity(getClassName(), this);

        model = createModelDelegate();
        model.setIntent(getIntent());
        // Stored so attached fragments, controllers and adapters can find the page key by walking
        // up to this model.
        model.put("page_key", getPageKey());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the model receives the new intent; without a setIntent call, getIntent() keeps
        // returning the earlier intent.
        model.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isForegound = true;
        onResumeDelegate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isForegound = false;

        onPauseDelegate();
    }

    protected void onResumeDelegate() {
        StaUtils.onPageStart(this, getPageName());
    }

    protected void onPauseDelegate() {
        StaUtils.onPageEnd(this, getPageName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        WBActivityManager.removeActivity(getClassName());
        destroyed = true;
        // After destroy, getModel() returns null; the page key below is still available because it
        // is cached in a field.
        model = null;

        // The activity goes to the ref watcher only when this boolean resource is true.
        if (AppConfig.getBooleanResource(R.bool.k)) {
            WBApplication.getRefWatcher().watch(this);
        }

        WbPicassoManager.cancelTag(getPageKey());
    }

    @Override
    public boolean isDestroyed() {
        // Framework isDestroyed exists from API 17; below that the flag set in onDestroy answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onBackPressed() {
        this.processMessage(101);
    }

    protected IModel createModelDelegate() {
        return new Model();
    }

    @Override
    public boolean processMessage(int messageCode, Object... args) {
        return processMessageDelegate(messageCode, args);
    }

    protected boolean processMessageDelegate(int messageCode, Object... args) {
        switch (messageCode) {
            case 101:
                StaUtils.trackPageEvent(getPageName(), "back");
                this.finish();
                return true;

            // Unlike BaseActivity, code 102 here only finishes and never starts MainActivity, even
            // when this is the last registered activity.
            case 102:
                StaUtils.trackPageEvent(getPageName(), "back");
                this.finish();
                return true;

            default:
                // Returning false ends the chain, since this activity has no parent to forward to.
                return false;
        }
    }

    @Override
    public void setParentController(IController parent) {

    }

    @Override
    public IController getParentController() {
        return null;
    }

    @Override
    public void setModel(IModel model) {
        this.model = model;
    }

    @Override
    public IModel getModel() {
        return model;
    }

    protected String getClassName() {
        return getClass().getName();
    }

    protected String getPageName() {
        return null;
    }

    /**
     * The simple class name with the instance identity hash, so each instance of one activity
     * class has its own key.
     */
    protected String getPageKey() {
        if (!StringUtil.isBlank(mPageKey)) {
            return mPageKey;
        }

        mPageKey = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
        return mPageKey;
    }

}
