/*
 * Home-page recommendation list controller that gives the base controller its layout, page name
 * and the RecommendItemBusiness that loads the list.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.Context;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;

/**
 * 推荐宝贝列表，用于首页
 */
public class RecommendItemController extends RecommendBaseController {

    private String mPageName;
    private RecommendItemBusiness mBusiness;

    public RecommendItemController(Context context, RecommendItemBusiness business) {
        super(context);
        mBusiness = business;
    }

    /**
     * Stores the name and copies it into the model under "page_name". A later call replaces both.
     */
    public void setPageName(String pageName) {
        mPageName = pageName;
        getModel().put("page_name", getPageName());
    }

    @Override
    protected String getPageName() {
        return mPageName;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ag;
    }

    @Override
    protected WBListDataLogic.IListLogic getListLogic() {
        return mBusiness;
    }

}
