/*
 * Shows a titled list driven by an action parameter passed in the launching intent. onCreate reads
 * the "title" and "action_param" extras and URL-encodes the parameter. It then wraps a
 * GetListByActionParamBusiness built from that parameter in a RecommendController, puts the
 * controller's view into the container and starts its load. The controller is destroyed along with
 * the activity.
 */
package com.dratevik.wildbirds.modules.home.script;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.home.RecommendController;
import com.dratevik.wildbirds.modules.home.script.api.GetListByActionParamBusiness;

import java.net.URLEncoder;

/**
 * FUNCTION: 台本
 */

public class ScriptActivity extends BaseActivity implements View.OnClickListener {
    private RecommendController mRecommendController;

    @Override
    protected String getPageName() {
        return "Page_Script";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz);

        // 获取传递过来的参数
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        String script_param = intent.getStringExtra("action_param");
        // If encoding throws, for example because the extra is missing and URLEncoder gets null,
        // the raw value is kept and the screen still builds. Otherwise "a b&c" becomes "a+b%26c".
        try {
            script_param= URLEncoder.encode(script_param,"utf-8");
        } catch (Throwable t) {

        }
        // init views
        TextView textTitle = (TextView) findViewById(R.id.gy);
        textTitle.setText(title);

        // This view is made visible and handled in onClick, which sends message 102 to
        // processMessage.
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);

        findViewById(R.id.oN).setOnClickListener(this);

        GetListByActionParamBusiness business = new GetListByActionParamBusiness(script_param);
        mRecommendController = new RecommendController(this, business, false);
        // The activity is registered as the controller's parent before its view is added and its
        // data loaded.
        mRecommendController.setParentController(this);

        LinearLayout parent = (LinearLayout) findViewById(R.id.bF);
        // Clears whatever the layout placed in the container, so only the controller's view
        // remains.
        parent.removeAllViews();
        parent.addView(mRecommendController.getContentView());

        // 加入一下数据
        mRecommendController.loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked for null in case onCreate ended before the controller was assigned.
        if(mRecommendController!=null){
            mRecommendController.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the R.id.gm view triggers an action; clicks from any other id fall through to the
        // empty default.
        switch (v.getId()) {
            case R.id.gm:
                processMessage(102);
                break;
            default:
                break;
        }
    }
}
