/*
 * Extends a ListView with a status footer, automatic next-page loading, pausing of image loading
 * while the list moves, and optional pull-down refresh. A bound WBListDataLogic drives the footer
 * through the package-private startReceive, dataReceived, loadFinish and loadError calls, and this
 * view calls back into the data logic from onScroll when the end of the list comes into view. The
 * view registers itself as its own scroll listener and forwards both scroll callbacks to any
 * listener a caller sets. Pull-down refresh shares one Scroller with WBPullDownToRefreshControler:
 * the controller starts scrolls, and computeScroll feeds the scroller's position back to it each
 * frame.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.WBLog;

public class WBListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "WBListView";
    /**
     * The caller's listener: setOnScrollListener stores it here instead of replacing this view as
     * the real listener, and both scroll callbacks forward to it after their own work.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Last state reported to onScrollStateChanged; resumeImageDl and backToTop act only while it
     * is idle.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;


    private WBListDataLogic dataLogic;

    protected View tip;// 提示view
    protected LinearLayout footerParent;// 底部布局
    private View mStatusDataNotFound;
    private View mStatusLoading;
    private View mStatusLoadMore;
    private View mStatusLoadFinish;
    private View mStatusLoadError;

    private boolean isAutoLoad = true;

    /**
     * Guards pause and resume so the data logic gets each call once per switch, even though touch
     * and scroll events both request them repeatedly.
     */
    private boolean isImageDlPaused = false;

    /**
     * These three hold the window from the previous onScroll call, which areaUpdated compares
     * against so a page load fires once per distinct window.
     */
    private int lastFirstVisibleItem;            // 上次滚动时第一个可见条目
    private int lastTotalItemCount;          // 上次滚动时条目总量
    private int lastVisibleItemCount;            // 上次滚动时可见条目数

    /**
     * Off by default; it gates touch forwarding, offset updates and scroll feedback to the
     * controller, but the controller's header view is added either way.
     */
    private boolean enablePullDownRefresh;

    public WBListView(Context context) {
        super(context);
        init();
    }

    public WBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WBListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * These field initializers run after the ListView super constructor and before init(), so the
     * controller's header is added before the footer and before bindDataLogic sets an adapter.
     */
    private final Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    private final WBPullDownToRefreshControler mDownRefreshControler = new WBPullDownToRefreshControler(this, mScroller);

    private void init() {
        // Calls the super method directly because the override above only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        setFooterDividersEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        tip = inflater.inflate(R.layout.bv, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tip.setLayoutParams(params);

        footerParent = new LinearLayout(getContext());
        footerParent.addView(tip);
        // The tip is wrapped in a LinearLayout so closeTip can hide the tip while the footer slot
        // itself stays in the list.
        addFooterView(footerParent);

        // Each status child is looked up once; the show methods null-check them, so a layout
        // lacking one of these ids still works.
        mStatusDataNotFound = tip.findViewById(R.id.oe);
        mStatusLoading = tip.findViewById(R.id.oi);
        mStatusLoadMore = tip.findViewById(R.id.oh);
        mStatusLoadFinish = tip.findViewById(R.id.og);
        mStatusLoadError = tip.findViewById(R.id.of);


    }

    // 显示数据已找不到
    private void showTipDataNotFound() {
        // Each show method makes one of the five status views visible and hides the other four, so
        // the footer shows a single state at a time.
        if (mStatusDataNotFound != null) {
            mStatusDataNotFound.setVisibility(View.VISIBLE);
        }
        if (mStatusLoading != null) {
            mStatusLoading.setVisibility(View.GONE);
        }
        if (mStatusLoadMore != null) {
            mStatusLoadMore.setVisibility(View.GONE);
        }
        if (mStatusLoadFinish != null) {
            mStatusLoadFinish.setVisibility(View.GONE);
        }
        if (mStatusLoadError != null) {
            mStatusLoadError.setVisibility(View.GONE);
        }
    }

    //在读取数据和翻页时显示读取中
    private void showLoading() {
        if (mStatusDataNotFound != null) {
            mStatusDataNotFound.setVisibility(View.GONE);
        }
        if (mStatusLoading != null) {
            mStatusLoading.setVisibility(View.VISIBLE);
        }
        if (mStatusLoadMore != null) {
            mStatusLoadMore.setVisibility(View.GONE);
        }
        if (mStatusLoadFinish != null) {
            mStatusLoadFinish.setVisibility(View.GONE);
        }
        if (mStatusLoadError != null) {
            mStatusLoadError.setVisibility(View.GONE);
        }
    }

    //通常翻页后显示手动翻页
    private void showLoadMore() {
        if (mStatusDataNotFound != null) {
            mStatusDataNotFound.setVisibility(View.GONE);
        }
        if (mStatusLoading != null) {
            mStatusLoading.setVisibility(View.GONE);
        }
        if (mStatusLoadMore != null) {
            mStatusLoadMore.setVisibility(View.VISIBLE);
        }
        if (mStatusLoadFinish != null) {
            mStatusLoadFinish.setVisibility(View.GONE);
        }
        if (mStatusLoadError != null) {
            mStatusLoadError.setVisibility(View.GONE);
        }
    }

    //如果翻页完成，设置Tip为翻页结束
    private void showLoadFinish() {
        if (mStatusDataNotFound != null) {
            mStatusDataNotFound.setVisibility(View.GONE);
        }
        if (mStatusLoading != null) {
            mStatusLoading.setVisibility(View.GONE);
        }
        if (mStatusLoadMore != null) {
            mStatusLoadMore.setVisibility(View.GONE);
        }
        if (mStatusLoadFinish != null) {
            mStatusLoadFinish.setVisibility(View.VISIBLE);
        }
        if (mStatusLoadError != null) {
            mStatusLoadError.setVisibility(View.GONE);
        }
    }

    //如果翻页失败，显示翻页失败
    private void showLoadError() {
        if (mStatusDataNotFound != null) {
            mStatusDataNotFound.setVisibility(View.GONE);
        }
        if (mStatusLoading != null) {
            mStatusLoading.setVisibility(View.GONE);
        }
        if (mStatusLoadMore != null) {
            mStatusLoadMore.setVisibility(View.GONE);
        }
        if (mStatusLoadFinish != null) {
            mStatusLoadFinish.setVisibility(View.GONE);
        }
        if (mStatusLoadError != null) {
            mStatusLoadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The data logic is stored before binding because onScroll, dataReceived and the image pause
     * and resume methods read it; bind receives this view along with the adapter and listener.
     */
    public void bindDataLogic(final WBListBaseAdapter adapter, WBListDataLogic dataLogic, final WBListDataLogic.StateListener stateListener) {
        this.dataLogic = dataLogic;
        dataLogic.bind(adapter, this, stateListener);
        setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;

        WBLog.debug(TAG, String.format("onScrollStateChange(%s)", scrollState));

        // Idle resumes image loading while fling and touch scroll pause it; the state is then
        // forwarded unchanged.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 恢复下载
            WBLog.debug(TAG, "idle");
            resumeImageDl();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            //暂停下载
            WBLog.debug(TAG, "fling or scroll");
            pauseImageDl();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The first visible position tells the controller whether the list is at its top, which it
        // needs before it will track a pull.
        if(enablePullDownRefresh) {
            mDownRefreshControler.setListOffset(firstVisibleItem);
        }

        // Auto-load needs a bound data logic with at least one item, so an empty list never pages
        // from here.
        if (dataLogic != null && dataLogic.getCount() > 0 && isAutoLoad) {
            // True when the last visible row reaches the adapter total, which counts header and
            // footer rows, e.g. first 5 plus visible 10 reaches total 15.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // onScroll repeats with identical values while resting at the end; comparing with
                // the window stored by areaMark makes onPageFinish fire once, so a second call
                // with 5, 10, 15 does nothing until the total grows.
                if (areaUpdated(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    WBLog.verbose(TAG, "dataLogic.nextPage");
                    dataLogic.onPageFinish();
                }
            }
        }

        // Stored after the check so areaUpdated always compares against the previous call.
        areaMark(firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void areaMark(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastFirstVisibleItem = firstVisibleItem;
        lastVisibleItemCount = visibleItemCount;
        lastTotalItemCount = totalItemCount;
    }

    private boolean areaUpdated(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return (firstVisibleItem != lastFirstVisibleItem) ||
                (visibleItemCount != lastVisibleItemCount) ||
                (totalItemCount != lastTotalItemCount);
    }

    public void pauseImageDl() {
        if (!isImageDlPaused) {
            isImageDlPaused = true;
            if (dataLogic != null) {
                dataLogic.pauseImageLoading();
            }
        }
    }

    public void resumeImageDl() {
        // Requires the idle state, so lifting a finger during a fling leaves loading paused until
        // onScrollStateChanged reports idle.
        if (isImageDlPaused && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isImageDlPaused = false;
            if (dataLogic != null) {
                dataLogic.resumeImageLoading();
            }
        }
    }

    public void backToTop() {
        // setSelection is skipped while the list is touched or flinging, so the jump only happens
        // from rest.
        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            setSelection(0);
        }
    }

    /**
     * Hides only the inner tip; startReceive makes it visible again.
     */
    public void closeTip() {
        try {
            tip.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    public void enableAutoLoad(boolean enable) {
        WBLog.debug("debug", "enableAutoLoad is setted.");
        isAutoLoad = enable;
    }

    /**
     * Also re-shows the tip after closeTip hid it; package-private like the three status methods
     * after it.
     */
    void startReceive() {
        showLoading();
        tip.setVisibility(View.VISIBLE);
    }

    void loadFinish() {
        showLoadFinish();
    }

    /**
     * Without a bound data logic the footer is left as is; an item count of zero or less shows the
     * not-found view, otherwise the load-more view.
     */
    void dataReceived() {
        if (dataLogic != null) {
            if (dataLogic.getCount() <= 0) {
                showTipDataNotFound();
            } else {
                showLoadMore();
            }
        }
    }

    void loadError() {
        showLoadError();
    }

    private boolean mTouchEventFlag = false;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The controller sees each event before the list handles it, and only when pull-down
        // refresh is enabled.
        if(enablePullDownRefresh) {
            mDownRefreshControler.onTouch(event);
        }

        // If the list's own handling throws, the event is reported unhandled and the pause and
        // resume steps below are skipped.
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            return result;
        }

        // A finger going down pauses image loading at once; up, cancel or outside asks to resume,
        // which resumeImageDl still holds back until the scroll state is idle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchEventFlag = true;
            pauseImageDl();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                event.getAction() == MotionEvent.ACTION_UP) {
            mTouchEventFlag = false;
            resumeImageDl();
        }

        return result;
    }

    public void enableDownRefresh(boolean enable) {
        this.enablePullDownRefresh = enable;
    }

    /**
     * Setting a listener is what enables the controller; before this its onTouch ignores every
     * event.
     */
    public void setPullDownRefreshStateListener(WBPullDownToRefreshControler.StateListener stateListener) {
        mDownRefreshControler.setStateListener(stateListener);
    }

    /**
     * Posts the controller's return to the done state with a collapse animation, dropping any
     * pending arrow-hide task.
     */
    public void closePullDownRefresh() {
        mDownRefreshControler.reset();
    }

    public void setPullDownHeadView(View head) {
        mDownRefreshControler.setHeadView(head);
    }

    @Override
    public void computeScroll() {
        if(enablePullDownRefresh) {
            // While the shared scroller runs, each frame passes its current height to the
            // controller and postInvalidate requests another frame; the final pass with busy false
            // ends the controller's animating state so it accepts drags again.
            if (mScroller.computeScrollOffset()) {
                mDownRefreshControler.updateScroll(mScroller.getCurrY(), true);
                postInvalidate();
            } else {
                mDownRefreshControler.updateScroll(mScroller.getCurrY(), false);
            }
        }
        super.computeScroll();
    }

    public WBListDataLogic getDataLogic() {
        return dataLogic;
    }

    public int getScrollState() {
        return mScrollState;
    }


    public void destroy() {
        if(mDownRefreshControler != null) {
            mDownRefreshControler.destroy();
        }
    }


}
