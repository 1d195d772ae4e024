/*
 * Base activity that ties the Android lifecycle to the app's controller/model scheme. onCreate
 * registers the activity with WBActivityManager under its class name, builds the model through an
 * overridable factory, and stores the intent and a per-instance "page_key" in it, where child
 * controllers and adapters look it up. onResume and onPause report page start and end to StaUtils,
 * and onDestroy unregisters, drops the model and cancels the picture tag equal to the page key. As
 * a root controller it has no parent, so messages it does not handle stop here.
 */
package com.dratevik.wildbirds.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dratevik.wildbirds.MainActivity;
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

public abstract class BaseActivity extends Activity implements IController {

    protected IModel model;
    protected boolean isForeground = false;

    protected boolean destroyed;
    private String mPageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registry key is the class name, so two live instances of one class share a key.
        WBActivityManager.pushActivity(this.getClassName(), this);

        model = createModelDelegate();
        model.setIntent(getIntent());
        // Must run after the model exists; BaseController and WbBaseAdapter find this key by
        // reading "page_key" from models up the parent chain.
        model.put("page_key", getPageKey());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Both the activity and the model are updated, so getIntent() and the model agree
        // afterwards.
        setIntent(intent);
        model.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        onResumeDelegate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;

        onPauseDelegate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBActivityManager.removeActivity(this.getClassName());
        destroyed = true;
        // After this, getModel() returns null, so callers must not touch the model once the
        // activity is destroyed.
        model = null;

        // The activity is handed to the application's ref watcher only when this boolean resource
        // is true.
        if (AppConfig.getBooleanResource(R.bool.k)) {
            WBApplication.getRefWatcher().watch(this);
        }

        WbPicassoManager.cancelTag(getPageKey());
    }

    @Override
    public boolean isDestroyed() {
        // The framework method exists only from API 17; older devices rely on the flag set in
        // onDestroy.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
        // Back is routed through the message chain, so a subclass can intercept code 101 in
        // processMessageDelegate before the default finish.
        processMessage(101);
    }

    protected IModel createModelDelegate() {
        return new Model();
    }

    @Override
    public boolean processMessage(int messageCode, Object... args) {
        return processMessageDelegate(messageCode, args);
    }

    /**
     * Returns true when the code was handled, false for any other code; subclasses override this
     * and call super for codes they leave alone.
     */
    protected boolean processMessageDelegate(int messageCode, Object... args) {
        boolean ret = true;
        switch (messageCode) {
            case 101:
                StaUtils.trackPageEvent(getPageName(), "back");
                finish();
                break;
            case 102:
                StaUtils.trackPageEvent(getPageName(), "back");

                // When this is the only registered activity, MainActivity is started first, so
                // finishing does not leave the task empty.
                if (WBActivityManager.size() <= 1) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            default:
                ret = false;
        }

        return ret;
    }

    @Override
    public void setParentController(IController parent) {

    }

    @Override
    public IController getParentController() {
        return null;
    }

    @Override
    public IModel getModel() {
        return model;
    }

    @Override
    public void setModel(IModel m) {
        model = m;
    }

    protected void onResumeDelegate() {
        String pageName = getPageName();
        StaUtils.onPageStart(this, pageName);
    }

    protected void onPauseDelegate() {
        String pageName = getPageName();
        StaUtils.onPageEnd(this, pageName);
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Null by default, so page statistics receive a null name unless a subclass overrides this.
     */
    protected String getPageName() {
        return null;
    }

    /**
     * The key is the simple class name plus this instance's identity hash, so each instance has
     * its own. It is cached after the first call.
     */
    public String getPageKey() {
        if (!StringUtil.isBlank(mPageKey)) {
            return mPageKey;
        }

        mPageKey = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
        return mPageKey;
    }

}
