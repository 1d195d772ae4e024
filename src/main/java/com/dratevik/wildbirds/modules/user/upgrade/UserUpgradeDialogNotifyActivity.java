/*
 * Shows the post-upgrade message, built from string resource ed with the coin and experience that
 * gotoPage puts in the intent, and closes when view qm is tapped.
 */
package com.dratevik.wildbirds.modules.user.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;

/**
 * 用户升级后，通知界面
 *
 */
public class UserUpgradeDialogNotifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView mNotifyMsgTv;


    /**
     * The extra keys set here must match those read in onCreate.
     */
    public static void gotoPage(Context context, long coin, long experience) {
        Intent intent = new Intent(context, UserUpgradeDialogNotifyActivity.class);
        intent.putExtra("award_coin", coin);
        intent.putExtra("experience", experience);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dF);

        // Missing extras default to 0, so the message still shows with zero values.
        long coin = getIntent().getLongExtra("award_coin", 0);
        long experience = getIntent().getLongExtra("experience", 0);

        mNotifyMsgTv = (TextView)findViewById(R.id.ql);
        findViewById(R.id.qm).setOnClickListener(this);

        mNotifyMsgTv.setText(getString(R.string.ed, coin, experience));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qm:
                finish();
                break;
            default: {
                break;
            }
        }
    }
}
