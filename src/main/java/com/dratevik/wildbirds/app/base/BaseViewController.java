/*
 * Base controller for a view built on a Context, taking part in the message chain. The constructor
 * creates a model and, when the context itself is an IController, makes it the parent, held by a
 * SoftReference. Unhandled messages go to that parent, and onDestroy clears the model and context
 * so a retained controller does not keep them alive.
 */
package com.dratevik.wildbirds.app.base;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.app.mvc.Model;

import java.lang.ref.SoftReference;

public abstract class BaseViewController implements IController {

    protected IModel model;
    public Context mContext;

    /**
     * 获取当前的内容View
     *
     * @return
     */
    public abstract View getContentView();

    protected SoftReference<IController> parentController;

    public BaseViewController(Context context) {
        this.mContext = context;
        this.model = new Model();

        // An activity or other IController context becomes the parent automatically; others must
        // be set later.
        if (context instanceof IController) {
            this.setParentController((IController) context);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // After this, getModel() returns null and mContext is null, so no work may follow destroy.
        model = null;
        mContext = null;
    }

    @Override
    public boolean processMessage(int what, Object... args) {
        boolean ret = processMessageDelegate(what, args);
        // A cleared soft reference means the message is dropped and false is returned.
        if (!ret && parentController != null && parentController.get() != null) {
            ret = parentController.get().processMessage(what, args);
        }

        return ret;
    }

    protected boolean processMessageDelegate(int what, Object... args) {
        return false;
    }

    @Override
    public void setParentController(IController ac) {
        parentController = new SoftReference<IController>(ac);
    }

    @Override
    public IController getParentController() {
        return parentController != null ? parentController.get() : null;
    }


    @Override
    public void setModel(IModel m) {
        this.model = m;
    }

    @Override
    public IModel getModel() {
        return model;
    }

}
