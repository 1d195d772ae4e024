/*
 * Label search list built on RecommendBaseController; it supplies the layout, the page name and a
 * SearchLabelBusiness as the list logic. loadData hands the label to that business, then refreshes
 * the list and goes back to the top.
 */
package com.dratevik.wildbirds.modules.search;

import android.content.Context;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.home.RecommendBaseController;
import com.dratevik.wildbirds.modules.search.api.SearchLabelBusiness;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;

/**
 * 搜索标签
 */
public class SearchLabelController extends RecommendBaseController {

    private SearchLabelBusiness mBusiness = new SearchLabelBusiness();
    private String mPageName;

    @Override
    protected String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
        // Also copies the name into the model under "page_name".
        getModel().put("page_name", getPageName());
    }

    public SearchLabelController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ag;
    }

    @Override
    protected WBListDataLogic.IListLogic getListLogic() {
        return mBusiness;
    }

    public void loadData(String tag) {
        // The label must be set before the refresh so that the request uses it.
        mBusiness.setSearchLabel(tag);
        refreshThenBack2Top();
    }

}
