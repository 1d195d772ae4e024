/*
 * Edits a free-text note. The text arrives in the "content" extra and is placed in an EditText. On
 * confirm it is returned to the caller under the same "content" key with RESULT_OK, and the page
 * closes.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;

public class LeaveWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mContentEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bu);

        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        TextView titleTv = (TextView) findViewById(R.id.gy);
        titleTv.setText("留言");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        TextView rightButton = (TextView) findViewById(R.id.gu);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("确定");
        rightButton.setOnClickListener(this);
    }

    private void initView() {
        mContentEt = (EditText) findViewById(R.id.hO);
        
        // A missing extra gives null here, which leaves the field empty.
        String content = getIntent().getStringExtra("content");
        mContentEt.setText(content);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm view sets a result. The other view goes through processMessage without
        // setting one.
        switch (view.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.gu:
                
                complete();
                break;
        }
    }

    /**
     * Returns whatever is in the field, including an empty string. Because input and output use
     * the same key, a caller can pass the result straight back into a later launch.
     */
    private void complete() {
        
        String leaveWord = mContentEt.getText().toString();
        
        Intent intent = new Intent();
        intent.putExtra("content", leaveWord);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
