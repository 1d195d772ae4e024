/*
 * Builds and owns a pull-to-refresh list of one user's items for a hosting screen.
 * UgcItemByUserBusiness supplies pages of 10 to a WBListDataLogic, which feeds a
 * UgcBiserialAdapter shown in a WBListView. A DataLoadingView shows page-level loading, error and
 * no-network states. The constructor wires all parts and starts the first load, so getContentView
 * is ready as soon as construction finishes. The owner must call onDestroy to destroy the data
 * logic and clear pending delayed refreshes.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.modules.user.UgcItemByUserBusiness;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;

public class MyIssueController extends BaseController {

    // Adapter
    private UgcBiserialAdapter adapter;

    // Data
    private String userId;
    /**
     * Keyed by the user id; it becomes the list logic of dataLogic, which drives its paging.
     */
    private UgcItemByUserBusiness itemBusiness;
    WBListDataLogic dataLogic;

    // View
    private View contentView;
    private WBListView listView;
    private DataLoadingView loadingView;

    /**
     * Carries the delayed pull-down refresh; it is cleared in onDestroy together with the data
     * logic.
     */
    SafeHandler safeHandler;

    public MyIssueController(Context context, String userId) {
        super(context);
        this.userId = userId;
        safeHandler = new SafeHandler();
        // Init adapter
        adapter = new UgcBiserialAdapter(mContext);
        // The adapter gets this controller so it can send its item events here.
        adapter.setController(this);

        // Init business
        itemBusiness = new UgcItemByUserBusiness(userId);

        // Init data logic
        dataLogic = new WBListDataLogic();
        dataLogic.setListLogic(itemBusiness);
        // Each load asks the business for 10 items.
        dataLogic.setPageSize(10);

        // Init content view
        initContentView();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    private void initContentView() {
        // Init view
        contentView = View.inflate(mContext, R.layout.my_issue_list, null);

        // Whole page loading view
        contentView.findViewById(R.id.list_top_view).setVisibility(View.GONE);
        // The whole-page loading view is handed to the state listener, which switches it between
        // loading, error and empty states.
        loadingView = (DataLoadingView) contentView.findViewById(R.id.data_loading_view);

        // Common state logic
        WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(loadingView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first listener is the retry action; it reloads through
                        // dataLogic.refresh. The second one opens the system wireless settings.
                        if (dataLogic != null) {
                            dataLogic.refresh();
                        }
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkUtils.openWirelessSettings();
            }
        });

        // listview
        listView = (WBListView) contentView.findViewById(R.id.list_view);
        // Binding must come before loadCache, so the first results go into this adapter and the
        // state listener sees the first load.
        listView.bindDataLogic(adapter, dataLogic, stateListener);
        listView.enableDownRefresh(true);

        // Pull to refresh
        listView.setPullDownHeadView(contentView.findViewById(R.id.pull_down_head_view));
        listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // 延迟一段时间，保证加载试图被用户查看到
                safeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on safeHandler 350 ms after the pull, so the refresh is dropped if
                        // the handler is cleared first.
                        dataLogic.refresh();
                    }
                }, 350L);
            }
        });

        // Initial load
        dataLogic.loadCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks guard fields set in the constructor; the data logic is destroyed before the
        // handler's pending posts are cleared.
        if (dataLogic != null) {
            dataLogic.destroy();
        }
        if (safeHandler != null) {
            safeHandler.clear();
        }
    }
}
