/*
 * Hosts a single InformationFragment in a container, wired back to this activity as its parent
 * controller, under a title bar whose title comes from the launching intent. Both the title bar's
 * back view and the system back key route to processMessage(102) instead of the default back
 * handling.
 */
package com.dratevik.wildbirds.modules.information;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.utils.StringUtil;

public class InformationActivity extends BaseFragmentActivity implements View.OnClickListener{

    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl);

        initTitlebar();

        // The fragment is given this activity as its parent controller before the transaction
        // attaches it.
        InformationFragment fragment = new InformationFragment();
        fragment.setParentController(this);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Using replace drops whatever fragment the container already holds, such as one restored
        // after recreation, so only this fresh instance remains.
        transaction.replace(R.id.bF, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initTitlebar() {
        String title = getIntent().getStringExtra("title");
        // A missing or blank "title" extra falls back to a fixed default title.
        if (StringUtil.isBlank(title)) {
            title = "资讯";
        }
        TextView tv = (TextView) findViewById(R.id.gy);
        tv.setText(title);
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so whether the screen closes depends on how
        // processMessage handles 102.
        processMessage(102);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                onBackPressed();
                break;
        }
    }

}
