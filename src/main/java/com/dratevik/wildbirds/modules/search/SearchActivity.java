/*
 * Search screen that keeps three child fragments (history, suggestions, results) in one container
 * and shows one while hiding the others. Typing drives the switch: blank input shows history, and
 * any other input asks the suggest fragment for words. The search button, or messages 1001 and
 * 2001 carrying a tag, run doSearch, which starts the result search, records the tag in history
 * and brings the results forward. FragmentFlipper does the show and hide work and remembers the
 * visible tag in mCurrentFragmentTag. The isNeedRequestSuggest flag lets code set the input text
 * without triggering a suggestion request.
 */
package com.dratevik.wildbirds.modules.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索 activity
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String FRAGMENT_SUGGEST = "fragment_suggest";
    private static final String FRAGMENT_HISTORY = "fragment_history";
    private static final String FRAGMENT_RESULT = "fragment_result";

    /**
     * Does nothing when context is null.
     */
    public static void gotoPage(Context context) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The search input; its text watcher is added in initTitlebar and removed in onDestroy.
     */
    EditText mSearchEt;
    private SearchSuggestFragment mSuggestFragment;
    private SearchHistoryFragment mHistoryFragment;
    private SearchResultFragment mResultFragment;
    private FragmentFlipper mFragmentFlipper;
    /**
     * Tag of the visible fragment, null until the first successful showFragment; it lets
     * showFragment skip a request for the fragment already shown.
     */
    private String mCurrentFragmentTag;
    private SafeHandler mHandler;

    /**
     * Skip-once flag: it is set false just before code sets the text, and the next onTextChanged
     * consumes it and resets it to true.
     */
    boolean isNeedRequestSuggest = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initTitlebar come from this layout, so the layout must be set
        // first.
        setContentView(R.layout.cA);
        mHandler = new SafeHandler();
        // 初始化titlebar
        initTitlebar();

        // Built after super.onCreate because its constructor asks the activity for its fragment
        // manager.
        mFragmentFlipper = new FragmentFlipper();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Restored fragments are reused; missing ones go into the same container in one transaction.
        // executePendingTransactions makes them findable by tag before the first showFragment
        // hides the other two.
        mResultFragment = (SearchResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_RESULT);
        if (mResultFragment == null) {
            mResultFragment = new SearchResultFragment();
            ft.add(R.id.bF, mResultFragment, FRAGMENT_RESULT);
        }
        // Each tag is registered whether its fragment was restored or newly created, so the
        // flipper can hide all three.
        mFragmentFlipper.addTag(FRAGMENT_RESULT);

        mSuggestFragment = (SearchSuggestFragment) fragmentManager.findFragmentByTag(FRAGMENT_SUGGEST);
        if (mSuggestFragment == null) {
            mSuggestFragment = new SearchSuggestFragment();
            ft.add(R.id.bF, mSuggestFragment, FRAGMENT_SUGGEST);
        }
        mFragmentFlipper.addTag(FRAGMENT_SUGGEST);

        mHistoryFragment = (SearchHistoryFragment) fragmentManager.findFragmentByTag(FRAGMENT_HISTORY);
        if (mHistoryFragment == null) {
            mHistoryFragment = new SearchHistoryFragment();
            ft.add(R.id.bF, mHistoryFragment, FRAGMENT_HISTORY);
        }
        mFragmentFlipper.addTag(FRAGMENT_HISTORY);

        ft.commit();
        fragmentManager.executePendingTransactions();

        // History is the starting view. mCurrentFragmentTag is still null at this point, so this
        // call always commits a transaction.
        mFragmentFlipper.showFragment(FRAGMENT_HISTORY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchEt.removeTextChangedListener(mTextWatcher);
        mHandler.release();
    }

    private void initTitlebar() {
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.gw).setOnClickListener(this);
        mSearchEt = (EditText) findViewById(R.id.gv);
        mSearchEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // Message 102 is not one of the cases handled in processMessageDelegate below.
                processMessage(102);
                break;
            case R.id.gw:
                // 点击搜索
                doSearch(mSearchEt.getText().toString());
                break;
            default:
                break;
        }

    }

    /**
     * 输入变化时显示联想词或搜索历史；程序设置文本时跳过一次联想词请求
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This is a text change made by code after the flag was cleared. The flag is restored,
            // and there is no suggestion request and no switch to history.
            if (!isNeedRequestSuggest) {
                isNeedRequestSuggest = true;
                return;
            }
            // Reads the whole field rather than the changed span, so input made only of whitespace
            // counts as blank and shows history.
            String inputString = mSearchEt.getText().toString();
            if (StringUtil.isBlank(inputString)) {
                showHistory();
            } else {
                doSuggestWords(inputString);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected boolean processMessageDelegate(int what, Object... param) {
        boolean isMsgHandled = true;
        switch (what) {
            // Falls through to 2001, so a clicked suggestion and a clicked history entry are
            // handled the same way; 2001 equals SearchHistoryFragment.EVENT_SEARCH.
            case 1001:
                // 点了联想词，要直接搜索
            case 2001:
                if (param != null && param.length > 0) {
                    // The first parameter must be the tag string. A missing or blank tag is
                    // ignored, and the message still counts as handled.
                    String tag = (String) param[0];
                    if (!StringUtil.isBlank(tag)) {
                        // 使下次不需要获取联想词
                        isNeedRequestSuggest = false;
                        mSearchEt.setText(tag);
                        // Puts the cursor after the last character; for "heron" it goes to index
                        // 5.
                        mSearchEt.setSelection(tag.length());
                        doSearch(tag);
                    }
                }
                break;
            default:
                isMsgHandled = super.processMessageDelegate(what, param);
                break;
        }

        return isMsgHandled;
    }

    private void doSearch(String s) {
        if (StringUtil.isBlank(s))
            return;
        // With no network, a long toast is shown and the search, the history entry and the
        // fragment switch are all skipped.
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            return;
        }

        // 隱藏輸入法
        UiUtils.hideSoftInput(this, mSearchEt);
        // The search starts and the tag is stored in history before the results fragment is
        // brought forward.
        mResultFragment.search(s);
        mHistoryFragment.add2History(s);
        mFragmentFlipper.showFragment(FRAGMENT_RESULT);
    }

    /**
     * 显示联想词
     */
    final void doSuggestWords(String s) {
        if (StringUtil.isBlank(s))
            return;

        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            return;
        }
        // 显示联想词
        mSuggestFragment.doSuggestWords(s);
        // The switch happens only after the request is made, so blank input or no network leaves
        // the current fragment in place.
        mFragmentFlipper.showFragment(FRAGMENT_SUGGEST);
    }

    final void showHistory() {
        mFragmentFlipper.showFragment(FRAGMENT_HISTORY);
    }

    // 三个子Fragment的切换控制(search suggest, search history, search result)
    class FragmentFlipper {
        private List<String> tags = new ArrayList<>();
        private FragmentManager fragmentManager;

        public FragmentFlipper() {
            fragmentManager = getSupportFragmentManager();
        }

        public void addTag(String tag) {
            tags.add(tag);
        }

        public void showFragment(String tag) {
            try {
                // A request for the tag that is already visible does nothing.
                if (mCurrentFragmentTag == null || !mCurrentFragmentTag.equals(tag)) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    for (String fragTag : tags) {
                        Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
                        // A tag whose fragment is not in the manager is passed over.
                        if (fragment == null) {
                            continue;
                        }

                        // Compared by identity, so the tag passed in must be the same String
                        // object that was given to addTag; the class constants passed here meet
                        // this.
                        if (fragTag == tag) {
                            ft.show(fragment);
                        } else {
                            ft.hide(fragment);
                        }

                    }
                    // The state-loss-tolerant commit lets the switch go through even after state
                    // is saved, and executePendingTransactions applies it at once.
                    ft.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    // Set only after the transaction has run. If anything throws, the catch keeps
                    // the old tag, so the next call tries again.
                    mCurrentFragmentTag = tag;
                }

            } catch (Throwable t) {
                // 忽略切换时的异常
            }
        }

    }
}
