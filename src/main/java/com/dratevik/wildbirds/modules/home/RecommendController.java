/*
 * Hosts the home recommendation list screen, with an optional header that holds quick entries, a
 * banner and a KOL strip, and drives their loading and lifecycle together. The constructor builds
 * the header and the pull-to-refresh hook, and a refresh reloads the list and every header part
 * that exists. Lifecycle calls are passed on to the header controllers, and loadData loads the
 * list from cache once the user is logged in.
 */
package com.dratevik.wildbirds.modules.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.modules.banner.BannerController;
import com.dratevik.wildbirds.modules.home.quickentry.QuickEntryController;
import com.dratevik.wildbirds.modules.user.kol.RecommendKolController;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;

public class RecommendController extends RecommendBaseController{

    private WBListDataLogic.IListLogic mListLogic;
    BannerController mBannerController;
    QuickEntryController mQuickEntryController;
    RecommendKolController mKolController;
    SafeHandler mHandler;

    private String mPageName;
    private boolean isDataLoaded = false;
    private boolean mHasHeaderView = false;

    /**
     * initView runs from the constructor, so the header controllers exist before setPageName or
     * any lifecycle call can reach them.
     */
    public RecommendController(Context context, WBListDataLogic.IListLogic listLogic,boolean hasHeaderView) {
        super(context);
        mListLogic = listLogic;
        mHasHeaderView = hasHeaderView;
        mHandler = new SafeHandler();
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ag;
    }

    @Override
    protected WBListDataLogic.IListLogic getListLogic() {
        return mListLogic;
    }

    /**
     * Converts a ListView position to a data index by removing the leading rows: two when the
     * header is added, one otherwise. Position 5 with a header is item 3.
     */
    @Override
    protected int getFiexdPosition(int position){
        int realPosition = position;
        if (mHasHeaderView){
            realPosition = position - 2;
        }else{
            realPosition = position - 1;
        }
        return realPosition;
    }

    private void initView(){

        // Header parts are created only here; without a header they stay null, which is why every
        // later use checks them for null.
        if (mHasHeaderView){
            View header = View.inflate(mContext, R.layout.cs,null);
            LinearLayout headerContainer = (LinearLayout) header.findViewById(R.id.kt);
            headerContainer.removeAllViews();
            mQuickEntryController = new QuickEntryController(mContext);
            headerContainer.addView(mQuickEntryController.getContentView());
            mQuickEntryController.loadData();

            mBannerController = new BannerController();
            // The context is cast to Activity, so a controller built with a header needs an
            // Activity context.
            mBannerController.attach((Activity) mContext, header.findViewById(R.id.G));
            mBannerController.refresh();

            mKolController = new RecommendKolController(mContext,header.findViewById(R.id.ll));
            mKolController.loadLatestKol();
            // Added with isSelectable false, so the list does not treat the header as a selectable
            // item.
            getListView().addHeaderView(header, null, false);
        }

        getListView().setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // reload the list and the header parts after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListDataLogic().reload();
                        if (mBannerController != null){
                            mBannerController.refresh();
                        }
                        if (mQuickEntryController != null){
                            mQuickEntryController.loadData();
                        }
                        if (mKolController != null){
                            mKolController.loadLatestKol();
                        }
                    }
                },350);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the banner follows resume, pause and stop; the quick entry and KOL controllers are
        // only torn down in onDestroy.
        if (mBannerController != null){
            mBannerController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerController != null){
            mBannerController.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBannerController != null){
            mBannerController.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerController != null){
            mBannerController.onDestroy();
        }
        if (mQuickEntryController != null){
            mQuickEntryController.onDestroy();
        }
        if (mKolController != null){
            mKolController.onDestroy();
        }
        if (mHandler != null){
            mHandler.release();
        }
    }

    public void loadData(){
        // Loads at most once: the flag is set only after a load made while logged in, so a call
        // made while logged out is retried on the next call.
        if (!isDataLoaded && checkLogin()){
            loadCache();
            isDataLoaded = true;
        }
    }

    /**
     * Passes the name to the banner and the KOL strip when they exist, and stores it in the model
     * under page_name.
     */
    public void setPageName(String pageName){
        mPageName = pageName;
        if (mBannerController != null){
            mBannerController.setPageName(getPageName());
        }
        if (mKolController != null){
            mKolController.setPageTag(getPageName());
        }
        getModel().put("page_name",getPageName());
    }

    @Override
    protected String getPageName(){
        return mPageName;
    }
}
