/*
 * Base list adapter that can report the page key of the controller owning it. Its getPageKey reads
 * "page_key" from the controller's model and then climbs the parent chain until a non-blank value
 * appears.
 */
package com.dratevik.wildbirds.app.base;

import android.content.Context;

import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.StringUtil;

public abstract class WbBaseAdapter extends WBListBaseAdapter {
    public IController mController;
    private String mPageKey;

    public WbBaseAdapter(Context context) {
        super(context);
    }


    public WbBaseAdapter(Context context, int adapterType) {
        super(context, adapterType);
    }

    public void setController(IController iController) {
        mController = iController;
    }

    public String getPageKey() {
        // Without a controller there is nothing to search, so null is returned and nothing is
        // cached.
        if (mController == null) {
            return null;
        }

        if (!StringUtil.isBlank(mPageKey)) {
            return mPageKey;
        }

        // The controller's model must already exist; after the controller's onDestroy it may be
        // null and this call throws.
        mPageKey = (String) mController.getModel().get("page_key");
        if (StringUtil.isBlank(mPageKey)) {

            IController parent = mController.getParentController();
            // Stops at the first non-blank key; if none is found, mPageKey stays blank and the
            // walk repeats on the next call.
            while (parent != null) {
                mPageKey = (String) parent.getModel().get("page_key");
                if (StringUtil.isBlank(mPageKey)) {
                    parent = parent.getParentController();
                } else {
                    return mPageKey;
                }

            }
        } else {
            return mPageKey;
        }

        return mPageKey;
    }
}
