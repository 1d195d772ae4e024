/*
 * Builds its own test view instead of acting on a single click: a text field above a row of three
 * buttons. Each button sends a different search request built from the typed text. The class
 * implements ITestCase directly, so init must run before getCaseView, which returns null until
 * then. Each button ignores blank input and sends its request asynchronously through a new
 * ApiHandler. The six lifecycle and activity-result callbacks all have empty bodies.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dratevik.android.testentry.ITestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.search.api.GetSuggestWordsHelper;
import com.dratevik.wildbirds.modules.search.api.SearchHelper;
import com.dratevik.wildbirds.modules.search.api.SearchLabelHelper;
import com.dratevik.wildbirds.modules.search.api.WbMsgGetSuggestWordsReq;
import com.dratevik.wildbirds.modules.search.api.WbMsgSearchLabelReq;
import com.dratevik.wildbirds.modules.search.api.WbMsgSearchReq;
import com.dratevik.wildbirds.utils.StringUtil;

@UITestCase(title = "3.3.0", enabled = true)
public class SearchApiCase implements ITestCase {

	/**
	 * Root of the view tree, built in init and returned by getCaseView. It stays null until init
	 * has run.
	 */
	private LinearLayout rootLayout;

	@Override
	public String getName() {
		return "search api";
	}

	@Override
	public void init(final Context context) {
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// Final so the three click listeners can read its current text when pressed, not a
		// snapshot taken during init.
		final EditText text = new EditText(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setTextColor(context.getResources().getColor(R.color.aa));
		rootLayout.addView(text);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(layout);

		// One params object is shared by all three buttons. Equal weight 1 with a MATCH_PARENT
		// width gives each button an equal share of the horizontal row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;

		Button btSuggest = new Button(context);
		btSuggest.setLayoutParams(params);
		btSuggest.setGravity(Gravity.CENTER);
		btSuggest.setText("suggest words");
		layout.addView(btSuggest);

		Button btSearch = new Button(context);
		btSearch.setLayoutParams(params);
		btSearch.setGravity(Gravity.CENTER);
		btSearch.setText("search");
		layout.addView(btSearch);
		
		Button btSearchLabel = new Button(context);
		btSearchLabel.setLayoutParams(params);
		btSearchLabel.setGravity(Gravity.CENTER);
		btSearchLabel.setText("search label");
		layout.addView(btSearchLabel);

		btSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is read at click time. A blank string sends nothing, and the same check
				// guards the other two buttons.
				String strText = text.getText().toString();
				if (!StringUtil.isBlank(strText)) {
					// The suggest-words request carries only the typed word.
					WbMsgGetSuggestWordsReq req = new WbMsgGetSuggestWordsReq();
					req.strWord = strText;
					new ApiHandler().sendAsync("requestGetSuggestWordsHelper", new GetSuggestWordsHelper(req));
				}
			}
		});

		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strText = text.getText().toString();
				if (!StringUtil.isBlank(strText)) {
					// The search request asks for the first page of 20 results, with isUgc and
					// type both 0. Only the search word comes from the text field.
					WbMsgSearchReq req = new WbMsgSearchReq();
					req.pageIndex = 0;
					req.pageSize = 20;
					req.isUgc = 0;
					req.type = 0;
					req.searchWord = strText;
					
					new ApiHandler().sendAsync("requestSearchHelper", new SearchHelper(req));
				}
			}
		});

		btSearchLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strText = text.getText().toString();
				if (!StringUtil.isBlank(strText)) {
					// Label search uses the same first-page paging (index 0, size 20) and sends
					// the typed text as the label.
					WbMsgSearchLabelReq req = new WbMsgSearchLabelReq();
					req.pageIndex = 0;
					req.pageSize = 20;
					req.searchLabel = strText;
					
					new ApiHandler().sendAsync("requestSearchLabelHelper", new SearchLabelHelper(req));
				}
			}
		});
	}

	@Override
	public View getCaseView() {
		return rootLayout;
	}

	/**
	 * No lifecycle work is done here or in the hooks below; the view is built once in init and
	 * held in rootLayout.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResultDelegate(int requestCode, int resultCode, Intent data) {

	}

}
