/*
 * Base fragment that plugs into the controller/model chain and reports visibility to page
 * statistics. onAttach makes a host activity that is an IController the parent, onCreate builds a
 * model from the fragment arguments and stores a page key, and unhandled messages bubble to the
 * parent. Visibility is tracked through isActive: onHiddenChanged flips it and fires onShow or
 * onHide, while onResume and onPause fire them only when the fragment is not hidden, so one
 * visibility change is not reported twice. Statistics are sent only when isFakedAsSinglePage is
 * set.
 */
package com.dratevik.wildbirds.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.app.mvc.Model;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;
import com.dratevik.wildbirds.utils.picasso.WbPicassoManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFragment extends Fragment implements IController {

    /**
     * One counter is shared by every fragment class and starts at 1, so keys run "AFragment1",
     * "BFragment2", "AFragment3" and numbers within one class skip.
     */
    private static AtomicInteger times = new AtomicInteger(1);

    protected IModel model;

    protected SoftReference<IController> parentController;
    private String mPageKey;

    /**
     * When true, onShow and onHide report this fragment as its own page to StaUtils.
     */
    public boolean isFakedAsSinglePage;

    /**
     * Defaults to true, so a fragment that is never hidden reports on every resume and pause.
     */
    protected boolean isActive = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof IController) {
            // Only the host activity is linked automatically; another parent must be set through
            // setParentController.
            parentController = new SoftReference<IController>((IController) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        model = createModelDelegate();

        // Needs the model built on the line above; the key is generated on first call and cached.
        model.put("page_key", getPageKey());
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isActive) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isActive) {
            onHide();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        model = null;

        if (AppConfig.getBooleanResource(R.bool.k)) {
            WBApplication.getRefWatcher().watch(this);
        }

        WbPicassoManager.cancelTag(getPageKey());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isActive = false;
            // Exceptions from subclass onHide and onShow are logged here, but not on the onResume
            // and onPause paths.
            try {
                onHide();
            } catch (Exception e) {
                WBLog.logException(e);
            }
        } else {
            isActive = true;
            try {
                onShow();
            } catch (Exception e) {
                WBLog.logException(e);
            }
        }
    }

    protected void onShow() {
        if (isFakedAsSinglePage) {
            StaUtils.onPageStart(getActivity(), getPageName());
        }
    }

    protected void onHide() {
        if (isFakedAsSinglePage) {
            StaUtils.onPageEnd(getActivity(), getPageName());
        }
    }

    protected IModel createModelDelegate() {
        IModel ret = new Model();
        // The fragment arguments become the model bundle, so values passed through setArguments
        // are readable from the model.
        ret.setBundle(getArguments());
        return ret;
    }

    @Override
    public boolean processMessage(int messageCode, Object... args) {
        boolean ret = processMessageDelegate(messageCode, args);

        // Unhandled messages go to the parent; when the soft reference has been cleared, false is
        // returned.
        if (!ret && parentController != null && parentController.get() != null) {
            ret = parentController.get().processMessage(messageCode, args);
        }

        return ret;
    }

    protected boolean processMessageDelegate(int messageCode, Object... args) {
        return false;
    }

    @Override
    public void setParentController(IController parent) {
        this.parentController = new SoftReference<IController>(parent);
    }

    @Override
    public IController getParentController() {
        return parentController == null ? null : parentController.get();
    }


    @Override
    public void setModel(IModel m) {
        this.model = m;
    }

    @Override
    public IModel getModel() {
        return model;
    }

    protected String getClassName() {
        return this.getClass().getName();
    }

    protected String getPageName() {
        return null;
    }

    public String getPageKey() {
        if (!StringUtil.isBlank(mPageKey)) {
            return mPageKey;
        }

        mPageKey = getClass().getSimpleName() + times.getAndIncrement();
        return mPageKey;
    }
}
