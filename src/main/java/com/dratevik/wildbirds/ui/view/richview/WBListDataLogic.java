/*
 * Coordinates paged loading for a WBListView and its adapter. The items list is handed to the
 * adapter in bind. reload, loadCache and loadNextPage each raise requestId and give an
 * ItemDownloader to the thread service. The downloader calls IListLogic at background priority and
 * posts the result to a main-looper handler, where any result whose requestId is not the latest is
 * dropped. The rest are merged into items, and StateListener is told about each stage. bind and
 * setListLogic have to come before any load, and refresh and destroy must run on the main thread.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.WBLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装了WBList和Adapter这两者之间的交互细节.
 */
public class WBListDataLogic {

    static final String TAG = "WBListDataLogic";
    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 3;
    public static final int TYPE_CACHE = 4;
    boolean reachedEnd; // 没有更多的数据可以加载
    private WBListBaseAdapter adapter;
    StateListener stateListener;
    private WBListView listView;
    /**
     * Raised by every reload, loadCache and loadNextPage; the main thread compares it with each
     * posted result.
     */
    long requestId; // ensure the order of data item loaded
    private IListLogic listLogic;
    /**
     * Offset for the next TYPE_LOAD request. It is reset to 0 by refresh and by refresh results,
     * and advanced by pageSize for each non-empty page.
     */
    int loadedCount = 0;
    private int pageSize = 20;

    /**
     * The same list the adapter reads. Posted results and the add and remove methods change it on
     * the main thread.
     */
    final ArrayList<WBItem> items = new ArrayList<>();

    private Picasso picasso = (Picasso) ServiceProxyFactory
            .getBaseProxy().getProxy("picasso");

    /** 是否正在加载 */
    private volatile boolean loading = false;
    /** Number of fetchList calls in progress; guarded by this. */
    private int fetchCount = 0;
    /** 加载中收到的翻页请求,等加载完成后再处理 */
    private boolean pendingPageFinish = false;
    /**
     * Cleared by reload and loadNextPage; loadNextPage and loadCache start work only while it is
     * true.
     */
    boolean idle = true; // no thread loading data
    /** 控制是否能够向外发送cache请求 */
    boolean canLoadMore = true;
    private boolean needScrollToTop = false;

    /** 是否监听网络的广播,目前默认是监听的 */
    private boolean listenNetwork = false;
    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

    /**
     * Bound to the main looper, so downloaded results are applied on the UI thread.
     */
    private final SafeHandler handler;

    public WBListDataLogic() {
        // The default is to listen for network broadcasts.
        this(true);
    }

    public WBListDataLogic(boolean listenNetwork) {
        this.listenNetwork = listenNetwork;
        handler = new SafeHandler(Looper.getMainLooper());
        if (this.listenNetwork) {
            // Registered here only when listenNetwork is set; destroy unregisters under the same
            // flag.
            WBBroadcastManager.registerLocalReceiver(networkReceiver,
                    new IntentFilter("action_network_changed"));
        }
    }

    /**
     * 绑定adapter、listView和状态监听
     */
    void bind(WBListBaseAdapter adapter, WBListView listView, StateListener listener) {
        this.adapter = adapter;
        // The adapter reads this object's items list directly rather than a copy.
        this.adapter.setDataList(items);
        this.listView = listView;
        stateListener = listener;
    }

    /**
     * 设置需要下载数据的接口
     */
    public void setListLogic(IListLogic listLogic) {
        this.listLogic = listLogic;
    }

    public WBListBaseAdapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        // Returns adapter rows, which differ from the item count when the adapter shows several
        // columns.
        return adapter == null ? 0 : adapter.getCount();
    }

    public ArrayList<WBItem> getItems() {
        return items;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 需要运行在UI线程
     */
    public void refresh() {
        // Throws CalledFromWrongThreadException unless it runs on the main looper's thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread()
                .getId()) {
            throw new CalledFromWrongThreadException();
        }
        // Empties the list and resets paging so the next page starts at offset 0.
        loadedCount = 0;
        reachedEnd = false;
        idle = true;
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (null != stateListener)
                stateListener.onDataLoaded(listView, this);
        }
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void pauseImageLoading() {
        if (adapter != null) {
            // Pauses Picasso requests tagged with this adapter's tag; resumeImageLoading resumes
            // the same tag.
            picasso.pauseTag((Object) adapter.getTag());
        }
    }

    public void resumeImageLoading() {
        if (adapter != null) {
            picasso.resumeTag(adapter.getTag());
        }
    }

    /**
     * Must run on the main thread, because it ends by calling refresh. The listener is nulled
     * first so refresh notifies nobody. Pending handler messages are removed so posted results are
     * not applied. listLogic is nulled last, so a downloader that starts later gets no response,
     * and that counts as a failure.
     */
    public void destroy() {
        if (listenNetwork) {
            WBBroadcastManager.unregisterLocalReceiver(networkReceiver);
        }
        if (listView != null) {
            listView.destroy();
        }
        //释放一切引用,设为null
        stateListener = null;
        // handler注意取消消息分发
        handler.removeAllMessages();
        refresh();
        if (adapter != null) {
            adapter.destroy();
        }
        listLogic = null;
    }

    public WBItem getItem(int index) {
        WBItem item = null;

        // An index out of range is logged and gives null instead of throwing.
        try {
            item = items.get(index);
        } catch (Exception e) {
            WBLog.logException(e);
        }

        return item;
    }

    public int indexOf(WBItem item) {
        return items.indexOf(item);
    }

    public void removeItemAt(int index) {
        // An index at or past the end is ignored.
        if (index < items.size()) {
            items.remove(index);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (null != stateListener)
                    stateListener.onDataLoaded(listView, this);
            }
        }
    }

    /**
     * 从ListView中删除当前的item对象
     * @param item 需要删除的item对象
     */
    public void removeItem(WBItem item) {
        items.remove(item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (null != stateListener)
                stateListener.onDataLoaded(listView, this);
        }
    }

    /**
     * 向listView中插入一个item
     * @param index   位置
     * @param item    对象
     */
    public void addItem(int index, WBItem item) {
        // A failing insert, such as one with an index out of range, is logged and the list is left
        // as it was.
        try {
            items.add(index, item);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (null != stateListener)
                    stateListener.onDataLoaded(listView, this);
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }

    /**
     * Does not check idle. The raised requestId makes any result still in flight stale, so this
     * refresh supersedes it, and the refresh result replaces the whole list from offset 0.
     */
    public void reload() {
        idle = false;
        if (stateListener != null) {
            stateListener.onLoadingStart(listView, this);
        }
        requestId++;
        IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
        thread.execute(new ItemDownloader(this, listView, adapter, requestId, TYPE_REFRESH, 0), "RefreshListDataLogicData");
    }

    public void refreshAndScrollToTop() {
        // The flag is consumed in handleResult when a TYPE_REFRESH result arrives.
        needScrollToTop = true;
        reload();
    }

    public void loadCache() {
        // canLoadMore stays false until the cache result has been handled, which blocks a second
        // cache request; this path leaves idle unchanged.
        if (canLoadMore && idle) {
            canLoadMore = false;
            if (stateListener != null) {
                stateListener.onLoadingStart(listView, this);
            }
            requestId++;
            IThread thread = ((IThread)ServiceProxyFactory.getBaseProxy()
                    .getProxy("thread"));
            thread.execute(new ItemDownloader(this, listView, adapter, requestId, TYPE_CACHE, 0), "LoadListDataLogicCache");
        }
    }

    public boolean canLoadMoreData() {
        return canLoadMore && idle;
    }

    public void onPageFinish() {
        WBLog.verbose(TAG, "pageFinish:" + idle);
        // While fetchList runs, the page request is remembered and handleResult retries it after a
        // non-empty result.
        if (isLoading()) {
            pendingPageFinish = true;
        } else {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        pendingPageFinish = false;
        if (idle) {
            idle = false;
            // Once the end is reached, no request is made; idle stays false afterwards.
            if (isReachedEnd()) {
                // "没有更多了"已经被显示，无需做任何操作
            } else {
                listView.startReceive();
                if (stateListener != null) {
                    stateListener.onLoadingStart(listView, this);
                }
                requestId++;
                ((IThread) ServiceProxyFactory.getBaseProxy().getProxy(
                        "thread")).execute(new ItemDownloader(this, listView,
                        adapter, requestId, TYPE_LOAD, loadedCount), "LoadListDataLogicData");
            }
        }
    }


    /**
     * ItemDownloaderResult中封装了数据
     * @param result   请求的结果，也就是我们需要的数据
     * @param listView 封装了和用户交互的逻辑
     * @param adapter  封装了数据
     * @return listView和adapter都存在时返回true
     */
    private boolean handleResult(ItemDownloaderResult result, WBListView listView, WBListBaseAdapter adapter) {
        // Returns false only when the view or adapter is missing; otherwise it applies the result
        // and returns true.
        if (listView == null || adapter == null) {
            return false;
        }

        if (result != null && result.response != null && result.response.items != null) {
            //遍历返回的数据
            for (int i = 0; i < result.response.items.size(); i++) {
                // Each raw element is wrapped in a new WBItem and appended, so refresh results are
                // added to a list the caller has already cleared.
                WBItem item = new WBItem();
                item.setData(result.response.items.get(i)); //对‘数据’数据进行封装
                items.add(item);
            }
            if (result.response.items.size() > 0) {
                // Adds pageSize whether the page returned 20 items or 7. With pageSize 20, two
                // non-empty pages put the next TYPE_LOAD offset at 40.
                loadedCount += pageSize;
            }
            if (result.response.items.size() <= 0) {
                reachedEnd = true;
            } else {
                reachedEnd = false;
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (result.type != TYPE_CACHE) {
                listView.dataReceived();
            }
            if (stateListener != null) {
                stateListener.onDataLoaded(listView, this);
                // A cache result calls onLoadMoreRequested, which in DefaultStateListener calls
                // reload, so the cached rows show first and a network refresh then replaces them.
                if (result.type == TYPE_CACHE) {
                    stateListener.onLoadMoreRequested(listView, this);
                    canLoadMore = true;
                }
            }
            if (isReachedEnd()) {
                WBLog.debug(TAG, "reach end");
                /**
                 * 不是缓存数据时,才需要结束listView
                 */
                if (result.type != TYPE_CACHE) {
                    listView.loadFinish();
                }
                if (stateListener != null) {
                    stateListener.onLoadFinish(listView, this);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (pendingPageFinish) {
                loadNextPage();
            }
        } else {
            // Reached when the response or its items are null.
            listView.loadError();
            if (null != stateListener)
                stateListener.onLoadError(listView, this);
        }

        //每次刷新完成后，需要针对强制回到顶部的作出相应的处理
        if (needScrollToTop && result.type == TYPE_REFRESH && listView != null) {
            listView.setSelection(0);
            needScrollToTop = false;
        }
        return true;
    }

    class CalledFromWrongThreadException extends RuntimeException {
        public CalledFromWrongThreadException() {
            super(
                    "Only the original thread that created a view hierarchy can touch its views.");
        }
    }

    /**
     * Both methods are called from ItemDownloader.run at background priority, not on the UI
     * thread.
     */
    public interface IListLogic {
        /**
         * 获取列表数据，可以返回null
         * @param offset 偏移量
         * @param limit  获取数据的条数
         */
        ListResponse fetchList(int offset, int limit);

        /**
         * 获取缓存的数据，可以返回null
         * @param offset 偏移量
         * @param limit  获取数据的条数
         */
        ListResponse fetchCache(int offset, int limit);

        class ListResponse {
            /**
             * success is false, so a posted EMPTY takes the failure path.
             */
            public static final ListResponse EMPTY = new ListResponse(false, null);

            public boolean success;
            public List<?> items;

            public ListResponse() {
            }

            public ListResponse(boolean success, List<?> items) {
                this.success = success;
                this.items = items;
            }
        }
    }

    /**
     * 列表数据加载状态的回调
     */
    public interface StateListener {
        /**
         * 开始访问数据的时候的回调
         */
        void onLoadingStart(WBListView listView, WBListDataLogic theLogic);
        void onLoadFinish(WBListView listView, WBListDataLogic theLogic);
        void onLoadError(WBListView listView, WBListDataLogic theLogic);
        void onDataLoaded(WBListView listView, WBListDataLogic theLogic);
        void onLoadMoreRequested(WBListView listView, WBListDataLogic theLogic);
    }

    /**
     * Switches between the list and a DataLoadingView. The list is shown when there are rows;
     * otherwise the loading view shows loading, empty or error states.
     */
    public static class DefaultStateListener implements StateListener {
        private DataLoadingView loadingView;
        private View.OnClickListener noContentClickListener;
        private View.OnClickListener retryClickListener;

        public DefaultStateListener(DataLoadingView loadingView) {
            this(loadingView, null);
        }

        public DefaultStateListener(DataLoadingView loadingView, View.OnClickListener noContentClickListener) {
            this(loadingView, noContentClickListener, null);
        }

        public DefaultStateListener(DataLoadingView loadingView, View.OnClickListener noContentClickListener, View.OnClickListener retryClickListener) {
            this.loadingView = loadingView;
            this.noContentClickListener = noContentClickListener;
            this.retryClickListener = retryClickListener;
        }

        @Override
        public void onLoadingStart(WBListView listView, final WBListDataLogic theLogic) {
            // With rows already shown, the list stays visible during a load; if there are no rows
            // and no loading view, nothing changes.
            if(theLogic != null && theLogic.getCount() > 0){
                listView.setVisibility(View.VISIBLE);
            } else if(loadingView != null){
                listView.setVisibility(View.GONE);
                loadingView.dataLoading();
            }

        }

        @Override
        public void onLoadFinish(WBListView listView, final WBListDataLogic theLogic) {
            if(listView != null){
                listView.setVisibility(View.VISIBLE);
                listView.closePullDownRefresh();
            }
            if(loadingView != null){
                if(theLogic != null && theLogic.getCount() > 0){
                    loadingView.dataLoadSuccess();
                }else{
                    if(listView != null){
                        listView.setVisibility(View.GONE);
                    }
                    if(noContentClickListener != null){
                        loadingView.noContentView(noContentClickListener);
                    }else{
                        loadingView.noContentView();
                    }
                }
            }
            if(listView != null){
                listView.closeTip();
            }

        }

        @Override
        public void onLoadError(WBListView listView, final WBListDataLogic theLogic) {
            if(listView != null){
                listView.setVisibility(View.VISIBLE);
                listView.closePullDownRefresh();
            }
            if(theLogic != null && theLogic.getCount() > 0){
                //already has data, do nothing
            }else if(loadingView != null){
                if(listView != null){
                    listView.setVisibility(View.GONE);
                }
                // The error view's retry calls reload on the same logic.
                loadingView.loadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(theLogic != null){
                            theLogic.reload();
                        }
                    }
                });
            }
        }

        @Override
        public void onDataLoaded(WBListView listView, WBListDataLogic theLogic) {
            if(listView != null){
                listView.setVisibility(View.VISIBLE);
                listView.closePullDownRefresh();
            }
            if(loadingView != null){
                if(theLogic != null && theLogic.getCount() > 0){
                    loadingView.dataLoadSuccess();
                }else{
                    if(listView != null){
                        listView.setVisibility(View.GONE);
                    }
                    if(noContentClickListener != null){
                        loadingView.noContentView(noContentClickListener);
                    }else{
                        loadingView.noContentView();
                    }
                }
            }
        }

        @Override
        public void onLoadMoreRequested(WBListView listView, WBListDataLogic theLogic) {
            // This is how a cache result leads to a network refresh.
            if(theLogic != null){
                theLogic.reload();
            }
        }
    }

    /**
     * Carries a response from the worker to the main thread; requestId lets stale results be
     * dropped.
     */
    class ItemDownloaderResult {
        long requestId;
        /**
         * 0:LOAD
         * 3:REFRESH
         * 4:CACHE
         */
        int type;
        IListLogic.ListResponse response; //请求返回的数据
    }

    /**
     * 在线程池中通过listLogic加载数据
     */
    class ItemDownloader implements Runnable {

        /**
         * Holds the logic, view and adapter weakly; if any of them has been collected, the posted
         * result is dropped.
         */
        WeakReference<WBListDataLogic> logicRef;
        WeakReference<WBListView> listViewRef;
        WeakReference<WBListBaseAdapter> adapterRef;

        private final long requestId;
        /** 请求数据的类型 */
        final int type;
        /** 请求数据的偏移量 */
        private final int offset;

        public ItemDownloader(WBListDataLogic logic, WBListView listView,
                WBListBaseAdapter adapter, long requestId, int type, final int offset) {
            logicRef = new WeakReference<>(logic);
            listViewRef = new WeakReference<>(listView);
            adapterRef = new WeakReference<>(adapter);
            this.requestId = requestId;
            this.type = type;
            this.offset = offset;
        }

        @Override
        public void run() {
            // Lowers this worker's priority so fetching competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            IListLogic.ListResponse response = null;
            // Read once per run; if it is null, the response stays null and is handled as a
            // failure.
            IListLogic listLogic = WBListDataLogic.this.listLogic;
            /**
             * 单独开了一个CACHE的case,
             * 其他的3:TYPE_REFRESH,0:TYPE_LOAD都走这个流程
             */
            if (type == TYPE_CACHE) {
                if (listLogic != null) {
                    response = listLogic.fetchCache(offset, pageSize);
                }
            } else {
                if (listLogic != null) {
                    // Counts overlapping fetches. With two running, the first to finish leaves the
                    // count at 1 so loading stays true, and the second returns it to 0.
                    synchronized (WBListDataLogic.this) {
                        fetchCount++;
                        loading = true;
                    }
                    try {
                        // 耗时操作,封装了访问数据的逻辑,这个是阻塞操作
                        response = listLogic.fetchList(offset, pageSize);
                    } finally {
                        synchronized (WBListDataLogic.this) {
                            loading = --fetchCount > 0;
                        }
                    }
                }
            }
            final ItemDownloaderResult result = new ItemDownloaderResult();
            result.requestId = requestId;
            result.type = type;
            result.response = response;
            //封装为ItemDownloaderResult,分发到主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A stale result is discarded; the newer request restores idle.
                    if (result.requestId != WBListDataLogic.this.requestId) {
                        // do nothing
                    } else {
                        WBListView listView = listViewRef.get();
                        if (listView == null) {
                            // do nothing
                        } else {
                            WBListDataLogic logic = logicRef.get();
                            if (logic == null) {
                                // do nothing
                            } else {
                                WBListBaseAdapter adapter = adapterRef.get();
                                if (adapter == null) {
                                    // do nothing
                                } else {
                                    if (result.response == null
                                            || !result.response.success) {
                                        // A failed or missing cache read still calls
                                        // onLoadMoreRequested, so the network load goes ahead;
                                        // canLoadMore comes back only when a listener is set.
                                        if(type == TYPE_CACHE){
                                            if(stateListener != null){
                                                stateListener.onLoadMoreRequested(listView, logic);
                                                canLoadMore = true;
                                            }
                                        } else {
                                            listView.loadError();
                                            if(stateListener != null)
                                                stateListener.onLoadError(listView, logic);
                                            idle = true;
                                        }
                                    } else if (result.response.items == null
                                            || result.response.items.size() == 0) {//数据返回了，但是为空的情况
                                        if(type == TYPE_CACHE){
                                            if(stateListener != null){
                                                stateListener.onLoadMoreRequested(listView, logic);
                                                canLoadMore = true;
                                            }
                                        }else if(result.type == TYPE_REFRESH){
                                            //清空已有数据
                                            items.clear();
                                            loadedCount = 0;
                                            reachedEnd = false;
                                            handleResult(result, listView, adapter);
                                            idle = true;
                                        } else {
                                            //没有更多数据，结束加载
                                            listView.dataReceived();
                                            if(stateListener != null)
                                                stateListener.onDataLoaded(listView, logic);
                                            listView.loadFinish();
                                            if(stateListener != null)
                                                stateListener.onLoadFinish(listView, logic);
                                            idle = true;
                                            reachedEnd = true;
                                        }
                                    } else {//非空的情况
                                        if(result.type == TYPE_REFRESH){
                                            //清空已有数据
                                            items.clear();
                                            loadedCount = 0;
                                            reachedEnd = false;
                                        }
                                        if(result.type != TYPE_CACHE){
                                            // idle is restored before handleResult so that a
                                            // deferred loadNextPage called from there can start.
                                            idle = true;
                                        }
                                        handleResult(result, listView, adapter);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
