/*
 * Shows the shipment tracking history for one exchanged item. gotoPage starts the screen and
 * passes the item id as an intent extra. onCreate checks the id, builds the title bar and list,
 * then sends an asynchronous request through GetExchangeCargoInfoHelper. The helper reports back
 * through mOnDataReceivedListener, which moves to the UI thread. It then either fills the adapter
 * with the history entries or shows the no-content view.
 */
package com.dratevik.wildbirds.modules.user.exchange.cargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.buy.cargo.CargoOrderInfoAdater;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.user.exchange.cargo.api.GetExchangeCargoInfoHelper;
import com.dratevik.wildbirds.modules.user.exchange.cargo.api.WbMsgExchangeCargoInfoDO;
import com.dratevik.wildbirds.modules.user.exchange.cargo.api.WbMsgGetExchangeCargoInfoReq;
import com.dratevik.wildbirds.ui.view.DataLoadingView;

public class MyExchangeCargoInfoActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    DataLoadingView mDataLoadingView;
    CargoOrderInfoAdater mAdater;

    /**
     * Does nothing for a null context or for an id of zero or less, so only positive ids reach the
     * screen from here.
     */
    public static void gotoPage(Context context, long userExchangeItemId) {
        if (context == null) {
            return;
        }

        if (userExchangeItemId <= 0) {
            return;
        }

        Intent intent = new Intent(context, MyExchangeCargoInfoActivity.class);
        intent.putExtra("user_exchange_item_id", userExchangeItemId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        // The default of -1 marks a missing extra. The screen closes for any negative id, but an
        // id of zero would still be requested.
        long userExchangeItemId = getIntent().getLongExtra("user_exchange_item_id", -1);

        if (userExchangeItemId < 0) {
            finish();
            return;
        }

        // The adapter is made before initView because initView attaches it to the list view.
        mAdater = new CargoOrderInfoAdater(this);
        initTitlebar();
        initView();
        requestData(userExchangeItemId);
    }

    /**
     * 初始化title
     */
    private void initTitlebar() {
        TextView titlebarTv = (TextView) findViewById(R.id.gy);
        // The title reads logistics tracking. The gm view is made visible, and its clicks go to
        // onClick, which passes message 101 to processMessage.
        titlebarTv.setText("物流跟踪");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mListView = (ListView) findViewById(R.id.hW);
        mListView.setAdapter(mAdater);
    }

    /**
     * 请求数据
     *
     * @param userExchangeItemId
     */
    private void requestData(long userExchangeItemId) {
        // The loading state stays on screen until the listener reports either success or no
        // content.
        mDataLoadingView.dataLoading();
        WbMsgGetExchangeCargoInfoReq helperReq = new WbMsgGetExchangeCargoInfoReq();
        helperReq.userExchangeItemId = userExchangeItemId;
        GetExchangeCargoInfoHelper helper = new GetExchangeCargoInfoHelper(helperReq);
        helper.setListener(mOnDataReceivedListener);
        new ApiHandler().sendAsync("requestGetExchangeCargoInfoHelper", helper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm: {
                processMessage(101);
                break;
            }
        }
    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int resultCode, final int ret, final Object... data) {
            // Replies that arrive while the activity is finishing are dropped. Other replies are
            // posted to the UI thread, because the callback may come on another thread and it
            // touches views.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs result code 0 and a non-null first payload. Any other
                        // reply, such as code -1 or -2 from the helper, ends in the no-content
                        // view.
                        if (resultCode == 0 && data != null && data.length > 0 && data[0] != null) {
                            WbMsgExchangeCargoInfoDO orderInfoDO = (WbMsgExchangeCargoInfoDO) data[0];
                            mAdater.setItems(orderInfoDO.iCargoHistoryRespList);
                            mAdater.notifyDataSetChanged();
                            mDataLoadingView.dataLoadSuccess();
                        } else {
                            mDataLoadingView.noContentView();
                        }
                    }
                });
            }
        }
    };
}
