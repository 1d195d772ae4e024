/*
 * Wraps a ResultController, a RecommendBaseController whose list is loaded by SearchLogic. The
 * controller is created in onCreate and destroyed in onDestroy. onCreateView hands out the
 * controller's own content view. search(word) stores the keyword in the logic and calls
 * refreshThenBack2Top. Each page fetch then sends a synchronous search request carrying the stored
 * keyword.
 */
package com.dratevik.wildbirds.modules.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.home.RecommendBaseController;
import com.dratevik.wildbirds.modules.search.api.SearchHelper;
import com.dratevik.wildbirds.modules.search.api.WbMsgSearchReq;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;

import java.util.List;

/**
 * 搜索结果: the items found for the keyword, shown like the recommend list.
 */
public class SearchResultFragment extends BaseFragment {

    private ResultController mController;

    @Override
    protected String getPageName() {
        return "Page_SearchResult";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new ResultController(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = mController.getContentView();
        // The controller keeps one content view across view recreations. A view that still has a
        // parent cannot be added to a new container, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.onDestroy();
    }

    public void search(String word) {
        // searchWord is volatile, so a fetch running on another thread sees the latest keyword.
        mController.mLogic.searchWord = word;
        mController.refreshThenBack2Top();
    }

    static class ResultController extends RecommendBaseController {
        final SearchLogic mLogic = new SearchLogic();

        ResultController(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.ag;
        }

        @Override
        protected String getPageName() {
            return "Page_SearchResult";
        }

        @Override
        protected WBListDataLogic.IListLogic getListLogic() {
            return mLogic;
        }
    }

    static class SearchLogic implements WBListDataLogic.IListLogic {
        volatile String searchWord;

        @Override
        public ListResponse fetchList(int offset, int limit) {
            WbMsgSearchReq req = new WbMsgSearchReq();
            // Example: offset 40 with limit 20 gives pageIndex 2. Offsets are expected to be
            // multiples of limit, and limit must not be zero.
            req.pageIndex = offset / limit;
            req.pageSize = limit;
            req.searchWord = searchWord;
            List<?> items = (List<?>) new ApiHandler().syncRequest("search", new SearchHelper(req));
            if (items == null) {
                // A null response shows as an empty page.
                return ListResponse.EMPTY;
            }
            return new ListResponse(true, items);
        }

        @Override
        public ListResponse fetchCache(int offset, int limit) {
            // Search results are not cached, so every page returns null here.
            return null;
        }
    }
}
