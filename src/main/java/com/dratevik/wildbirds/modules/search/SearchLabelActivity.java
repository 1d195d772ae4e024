/*
 * Shows results for one label passed in the "label" extra, with the label used as the page title.
 * A SearchLabelController supplies the content view, which is added to the frame container, and it
 * loads the data. A blank label finishes the activity. A new intent reuses the same controller,
 * updates the title and reloads.
 */
package com.dratevik.wildbirds.modules.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 搜索标签的activity
 */
public class SearchLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Does nothing for a null context or a blank tag.
     */
    public static void gotoPage(Context context, String tag) {
        Intent intent;
        if (context != null && !StringUtil.isBlank(tag)) {
            intent = new Intent(context, SearchLabelActivity.class);
            intent.putExtra("label", tag);
            context.startActivity(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "Page_LabelResult";
    }

    private String mLabel;
    private SearchLabelController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cB);
        parseIntentData();
        // Returns before the controller is created, which is why onDestroy checks mController for
        // null.
        if (StringUtil.isBlank(mLabel)) {
            finish();
            return;
        }
        // The page name is set before initView and loadData, so the controller's model already
        // holds it by then.
        mController = new SearchLabelController(this);
        mController.setPageName(getPageName());

        initTitlebar();
        setTitle();
        initView();
        mController.loadData(mLabel);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so that parseIntentData reads the new extras rather than the ones from the
        // first launch.
        setIntent(intent);
        parseIntentData();
        if (StringUtil.isBlank(mLabel)) {
            finish();
            return;
        }
        setTitle();
        mController.loadData(mLabel);
    }

    private void parseIntentData() {
        mLabel = getIntent().getStringExtra("label");
    }

    private void initTitlebar() {
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bF);
        View contentView = mController.getContentView();
        frameLayout.addView(contentView);
    }

    private void setTitle() {
        TextView titleText = (TextView) findViewById(R.id.gy);
        titleText.setText(mLabel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Message 102 is sent with no parameters.
            case R.id.gm:
                processMessage(102);
                break;
        }
    }
}
