/*
 * Lists the categories passed in by gotoPage in a grid and opens a page for the tapped one. The
 * list travels as a serializable intent extra under "data". onCreate closes the activity if the
 * list is missing or empty; otherwise it fills RecommendCategoryAdapter and wires up the title bar
 * and grid. Category 389 opens AllItemActivity and every other category opens
 * CategoryListV2Activity.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgCategoryItemDO;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.AllItemActivity;

import java.util.ArrayList;

/**
 * 分类页面
 * @ClassName CategoryActivity
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RecommendCategoryAdapter mAdapter;
    private GridView mGridView;
    
    /**
     * Does nothing for a null context or a null or empty list, the same check onCreate makes.
     */
    public static void gotoPage(Context context, ArrayList<WbMsgCategoryItemDO> data) {
        if (context == null || data == null || data.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.P);

        // Read back as the same ArrayList type that gotoPage stored, so the elements must be
        // serializable for the extra to survive.
        ArrayList<WbMsgCategoryItemDO> data = (ArrayList<WbMsgCategoryItemDO>) getIntent().getSerializableExtra("data");
        if(data == null || data.isEmpty()){
            finish();
            return;
        }
        mAdapter = new RecommendCategoryAdapter(this);
        mAdapter.setItems(data);
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("分类");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView(){
        mGridView = (GridView)findViewById(R.id.gg);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gm:
            // A click on the gm view passes code 101 to BaseActivity's processMessage.
            processMessage(101);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            WbMsgCategoryItemDO data = mAdapter.getItem(position);
            if (data != null) {
                // Category id 389 goes to AllItemActivity with true as its last argument. Any
                // other id goes to CategoryListV2Activity with its id and name.
                if (data.id == 389) {
                    AllItemActivity.gotoPage(CategoryActivity.this, data.id, data.name, true);
                } else {
                    CategoryListV2Activity.gotoPage(CategoryActivity.this, data.id, data.name);
                }
            }
        }
    }
    
}
