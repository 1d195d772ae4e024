/*
 * Shows the cargo tracking history for one second-level order. A static launcher passes the order
 * uuid as an intent extra, and onCreate checks it, wires the title bar and list, and sends one
 * asynchronous request. The request's listener hands the returned history list to
 * CargoOrderInfoAdater on the UI thread. It also switches DataLoadingView from loading to success
 * or no-content. mAdater is shared between initView, which attaches it to the list, and the
 * listener, which fills it.
 */
package com.dratevik.wildbirds.modules.buy.cargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.GetSecondOrderCargoInfoHelper;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgGetSecondOrderCargoInfoReq;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgSecondCargoInfoDO;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;

public class CargoOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Quietly does nothing for a null context or a blank uuid, so callers get no error. The same
     * extra key is read back in onCreate.
     */
    public static void gotoPage(Context context, String secondOrderUuid) {

        if (context == null || StringUtil.isBlank(secondOrderUuid)) return;

        Intent intent = new Intent(context, CargoOrderInfoActivity.class);
        intent.putExtra("second_order_uuid", secondOrderUuid);
        context.startActivity(intent);
    }

    DataLoadingView mDataLoadingView;
    private ListView mListView;
    CargoOrderInfoAdater mAdater;

    @Override
    protected String getPageName() {
        return "Page_CargoHistory";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.N);

        // Checked again here because the page can be started without going through gotoPage. A
        // blank value ends the page before any view or request is set up.
        String secondOrderUuid = getIntent().getStringExtra("second_order_uuid");
        if (StringUtil.isBlank(secondOrderUuid)) {
            finish();
            return;
        }
        // The adapter must exist before initView attaches it to the list. initView must also run
        // before requestData, which uses mDataLoadingView.
        mAdater = new CargoOrderInfoAdater(this);
        initTitlebar();
        initView();
        requestData(secondOrderUuid);
    }

    private void initTitlebar() {
        TextView titleTv = (TextView) findViewById(R.id.gy);
        titleTv.setText("物流跟踪");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mListView = (ListView) findViewById(R.id.hW);
        mListView.setAdapter(mAdater);
    }

    private void requestData(String secondOrderUuid) {
        mDataLoadingView.dataLoading();
        WbMsgGetSecondOrderCargoInfoReq req = new WbMsgGetSecondOrderCargoInfoReq();
        req.secondOrderUuid = secondOrderUuid;
        GetSecondOrderCargoInfoHelper helper = new GetSecondOrderCargoInfoHelper(req);
        helper.setListener(mOnDataReceivedListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestGetSecondOrderCargoInfoHelper", helper);
    }

    /**
     * A field initializer, so the listener already exists when onCreate calls requestData.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int code, final int subCode, final Object... args) {

            // Drops responses that arrive after the page has started finishing, so views of a
            // closing page are not updated.
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Success needs code 0 and a non-null first argument. Every other case,
                    // including a failed request, shows the no-content view. An empty history list
                    // still counts as success and shows an empty list.
                    if (code == 0 && args != null && args.length > 0 && args[0] != null) {
                        WbMsgSecondCargoInfoDO buyGiftDO = (WbMsgSecondCargoInfoDO) args[0];
                        mAdater.setItems(buyGiftDO.secondCargoHistoryRespList);
                        mAdater.notifyDataSetChanged();
                        mDataLoadingView.dataLoadSuccess();

                    } else {
                        mDataLoadingView.noContentView();
                    }
                }
            });
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.gm:
                processMessage(101);
                break;
        }
    }

}
