/*
 * Shows the current user's search history, newest first, under a fixed header row. The list is
 * read from SearchHistoryManager on a worker thread, which first loads it from disk if the cache
 * is empty, and the adapter is filled back on the main thread through mHandler. Clicking an entry
 * sends EVENT_SEARCH with the entry's text to the host, add2History records a new search and
 * refreshes the list, and onDestroy writes history to disk in the background. History is kept per
 * user name, taken from UserInfoManager.
 */
package com.dratevik.wildbirds.modules.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

/**
 * 显示搜索历史
 */
public class SearchHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The same code the search activity handles as "search this tag".
     */
    public static final int EVENT_SEARCH = 2001;

    private ListView mListView;
    HistoryAdapter mAdapter;
    SafeHandler mHandler;
    /**
     * Both services are fetched when the fragment object is built, before onAttach runs.
     */
    UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService(
            "user_info");
    SearchHistoryManager mHistoryManager = (SearchHistoryManager) ServiceProxyFactory.getBaseProxy().getService(
            "search_history_manager");

    @Override
    protected String getPageName() {
        return "Page_SearchInput";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isFakedAsSinglePage = true; // 伪装为单独页面
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new SafeHandler();
        // Created here so it exists before onCreateView attaches it to the list and before
        // add2History uses it.
        mAdapter = new HistoryAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cD, container, false);
        view.setBackgroundResource(R.color.cK);

        mListView = (ListView) view.findViewById(R.id.hW);

        TextView headerTv = new TextView(getActivity());
        headerTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerTv.setGravity(Gravity.CENTER_VERTICAL);
        headerTv.setPadding(UiUtils.dpToPx(16.0f), UiUtils.dpToPx(12.0f), 0, 0);
        headerTv.setText("搜索历史");
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerTv.setTextColor(getResources().getColor(R.color.g));

        // The header cannot be selected and takes position 0, so history entries start at position
        // 1.
        mListView.addHeaderView(headerTv, null, false);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // Loading starts only after the adapter is attached, so the posted update refreshes a list
        // that is already on screen.
        loadHistory();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.release();
        // Persists whatever add2History changed while this fragment was alive.
        mHistoryManager.saveAsync();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header row, so position 1 maps to history index 0.
        String historyTag = mAdapter.getHistoryAt(position - 1);
        // sta, 点击了某个搜索历史item
        StaUtils.trackPageEvent(getPageName(), "history");
        processMessage(EVENT_SEARCH, historyTag);
    }

    /**
     * 加载用户历史标签
     */
    private void loadHistory() {
        Runnable loadHistoryTask = new Runnable() {
            @Override
            public void run() {
                // 先从缓存取
                final List<String> history = mHistoryManager.getHistory(mUserInfoManager.getUserName());

                // A null result means nothing is cached for this user. The map may simply not be
                // loaded yet, so the else branch tries a disk read.
                if (history != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getHistory returns a copy, so later addHistory calls do not change
                            // the adapter's list until it is set again.
                            mAdapter.setHistory(history);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    // 恰时缓存未初始化
                } else {
                    // Runs on this worker thread. The second getHistory then runs on the main
                    // thread after the post, and it can still return null when no data is stored
                    // or the user has no history.
                    mHistoryManager.loadFromDisk();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setHistory(mHistoryManager.getHistory(mUserInfoManager.getUserName()));
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };

        ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).execute(loadHistoryTask, "loadSearchHistory");
    }

    public void add2History(String s) {
        // Runs on the caller's thread. A blank user or tag makes addHistory a no-op, but the list
        // is still refreshed.
        mHistoryManager.addHistory(mUserInfoManager.getUserName(), s);
        // 刷新adapter
        mAdapter.setHistory(mHistoryManager.getHistory(mUserInfoManager.getUserName()));
        mAdapter.notifyDataSetChanged();
    }

    class HistoryAdapter extends BaseAdapter {
        private List<String> history;

        /**
         * Only replaces the list reference; callers must call notifyDataSetChanged afterwards.
         */
        public void setHistory(List<String> history) {
            this.history = history;
        }

        @Override
        public int getCount() {
            // Stays at zero until the first load has filled the list.
            return history == null ? 0 : history.size();
        }

        @Override
        public Object getItem(int position) {
            return getHistoryAt(position);
        }

        public String getHistoryAt(int position) {
            return history == null ? null : history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no recycled view; the text is set on every
                // call.
                convertView = View.inflate(getActivity(), R.layout.cE, null);
            }
            TextView historyTv = (TextView) convertView.findViewById(R.id.oz);
            historyTv.setText(getHistoryAt(position));
            return convertView;
        }
    }
}
