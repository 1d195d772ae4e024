/*
 * Base for non-view controllers that bubble messages up a chain of parents. processMessage tries
 * this controller's own handler, then passes an unhandled message to the parent, which is held by
 * a SoftReference and may be cleared, in which case the message is dropped and false is returned.
 * getPageKey resolves the page key by searching this model and then each parent's model for
 * "page_key".
 */
package com.dratevik.wildbirds.app.base;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.app.mvc.Model;
import com.dratevik.wildbirds.utils.StringUtil;

import java.lang.ref.SoftReference;

public abstract class BaseController implements IController {

    protected IModel model;
    public Context mContext;

    protected SoftReference<IController> parentControllerSoftRef;
    private String mPageKey;

    public BaseController(Context context) {
        mContext = context;
        model = new Model();
    }

    /**
     * 获取当前的内容View
     *
     * @return
     */
    public abstract View getContentView();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean processMessage(int what, Object... args) {
        boolean ret = processMessageDelegate(what, args);
        // The parent is read twice; if it is cleared between the check and the call, the call
        // throws.
        if (!ret && parentControllerSoftRef != null && parentControllerSoftRef.get() != null) {
            ret = parentControllerSoftRef.get().processMessage(what, args);
        }

        return ret;
    }

    protected boolean processMessageDelegate(int what, Object... args) {
        return false;
    }

    @Override
    public IController getParentController() {
        return parentControllerSoftRef != null ? parentControllerSoftRef.get() : null;
    }

    @Override
    public void setParentController(IController parent) {
        parentControllerSoftRef = new SoftReference<IController>(parent);
    }

    @Override
    public IModel getModel() {
        return model;
    }

    @Override
    public void setModel(IModel m) {
        model = m;
    }

    public String getPageKey() {
        if (!StringUtil.isBlank(mPageKey)) {
            return mPageKey;
        }

        // The value is cast to String, so a non-String under "page_key" throws ClassCastException.
        mPageKey = (String) getModel().get("page_key");
        if (StringUtil.isBlank(mPageKey)) {

            // Walks upward until a non-blank key is found, e.g. no key here, the parent fragment's
            // model holds "ListFragment3", and that value is cached and returned. When nothing is
            // found, mPageKey stays blank and the search runs again on the next call.
            IController parent = this.getParentController();
            while (parent != null) {
                mPageKey = (String) parent.getModel().get("page_key");
                if (!StringUtil.isBlank(mPageKey)) {
                    return mPageKey;
                }
                parent = parent.getParentController();
            }
        } else {
            return mPageKey;
        }

        return mPageKey;
    }

}
