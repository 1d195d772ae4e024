/*
 * Shows word suggestions for the text typed so far and hands a tapped word to processMessage.
 * doSuggestWords records the word in mCurrentWord and sends an asynchronous request. Its listener
 * posts the new list to the adapter through mHandler, but only if the word is still the latest
 * one, so a late reply for older text cannot replace newer suggestions. The handler and adapter
 * live as long as the fragment, and the handler is released in onDestroy.
 */
package com.dratevik.wildbirds.modules.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.search.api.GetSuggestWordsHelper;
import com.dratevik.wildbirds.modules.search.api.WbMsgGetSuggestWordsReq;

import java.util.List;

/**
 * 显示联想词; tapping one asks the activity to search it (1001).
 */
public class SearchSuggestFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Event code passed to processMessage together with the tapped word.
     */
    public static final int EVENT_SUGGEST_SEARCH = 1001;

    private ListView mListView;
    SuggestAdapter mAdapter;
    SafeHandler mHandler;
    /**
     * Only the answer to the latest input is shown.
     */
    String mCurrentWord;

    @Override
    protected String getPageName() {
        return "Page_SearchInput";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, not onCreateView, so a rebuilt view is bound to the same adapter and
        // keeps the words already loaded.
        mHandler = new SafeHandler();
        mAdapter = new SuggestAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cD, container, false);
        view.setBackgroundResource(R.color.cK);
        mListView = (ListView) view.findViewById(R.id.hW);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StaUtils.trackPageEvent(getPageName(), "suggest");
        // Position comes from the list view bound to mAdapter, so it indexes the adapter's current
        // list.
        processMessage(EVENT_SUGGEST_SEARCH, mAdapter.getItem(position));
    }

    public void doSuggestWords(final String word) {
        // Set before sending, because the reply checks its own word against this field. After "ab"
        // and then "abc", a late "ab" reply fails the equals test and is dropped.
        mCurrentWord = word;
        WbMsgGetSuggestWordsReq req = new WbMsgGetSuggestWordsReq();
        req.strWord = word;
        GetSuggestWordsHelper helper = new GetSuggestWordsHelper(req);
        helper.setListener(new OnDataReceivedListener() {
            @Override
            public void onDataReceived(int status, int ret, Object... data) {
                // A non-zero status or missing data leaves the suggestions already shown
                // unchanged.
                if (status != 0 || data == null || data.length == 0) {
                    return;
                }
                @SuppressWarnings("unchecked")
                final List<String> words = (List<String>) data[0];
                // The callback comes from the asynchronous send, so the adapter change goes
                // through mHandler rather than running in the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the word captured for this request with the latest input at the
                        // moment the posted task runs.
                        if (word.equals(mCurrentWord)) {
                            mAdapter.setWords(words);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Returns at once; the listener fires when the helper parses the reply.
        new ApiHandler().sendAsync("requestSuggestWords", helper);
    }

    class SuggestAdapter extends BaseAdapter {
        private List<String> words;

        public void setWords(List<String> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            // Before the first reply the list is null and the view shows no rows.
            return words == null ? 0 : words.size();
        }

        @Override
        public String getItem(int position) {
            // The list view only asks for positions below getCount, so words is non-null whenever
            // rows exist.
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing one is inflated.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cE, null);
            }
            TextView wordTv = (TextView) convertView.findViewById(R.id.oz);
            wordTv.setText(getItem(position));
            return convertView;
        }
    }
}
