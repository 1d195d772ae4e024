/*
 * Shows the details of one order. The order key arrives as the "trade_order" extra, one
 * asynchronous request fetches a WbMsgOrderDetailDO, and a runnable posted on SafeHandler copies
 * its fields into the views. The loaded object is kept in mOrderDetailDO. The click handlers later
 * read it to start payment for an unpaid order or to open cargo tracking through
 * CargoOrderInfoActivity. The handler must be created before the request is sent, since the
 * listener posts to it, and it is released in onDestroy.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.buy.cargo.CargoOrderInfoActivity;
import com.dratevik.wildbirds.modules.buy.pay.PayActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.buy.order.GetOrderDetailHelper;
import com.dratevik.wildbirds.modules.common.api.buy.order.WbMsgGetOrderDetailReq;
import com.dratevik.wildbirds.modules.common.api.buy.order.WbMsgOrderDetailDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Does nothing for a null context or a blank order key. The key is read back in onCreate under
     * the same extra name.
     */
    public static void gotoPage(Context context, String tradeOrder) {
        if (context == null || StringUtil.isBlank(tradeOrder)) return;

        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("trade_order", tradeOrder);
        context.startActivity(intent);
    }

    private String mTradeOrder;
    DataLoadingView mDataLoadingView;

    TextView mOrderNumberTv;
    TextView mOrderCreateTimeTv;
    TextView mOrderPaymentTimeTv;

    TextView mDeliveryNameTv;
    TextView mDeliveryAddressTv;
    TextView mDeliveryMobileTv;

    TextView mLeaveWordTv;// 留言

    ImageView mIconIv;
    TextView mTitleTv;// 名称

    TextView mFeeTv;// 钱
    View mCoinLayout;
    TextView mCoinTv;// 金币

    TextView mCargoNameTv;
    TextView mCargoNumberTv;

    private View mCustomerView;// 客服
    TextView mPayStatusTv;// 状态
    SafeHandler mHandler;
    WbMsgOrderDetailDO mOrderDetailDO;

    @Override
    protected String getPageName() {
        return "Page_OrderDetail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cd);

        // A blank key ends the page before mHandler or any view is set up. This is why onDestroy
        // checks mHandler for null.
        mTradeOrder = getIntent().getStringExtra("trade_order");
        if (StringUtil.isBlank(mTradeOrder)) {
            finish();
            return;
        }
        // Created before requestOrderDetail because the response listener posts its runnables to
        // this handler.
        mHandler = new SafeHandler();
        initTitlebar();
        initView();
        // The loading state is shown before the request, so the unfilled fields are covered while
        // the request is in flight.
        mDataLoadingView.dataLoading();
        requestOrderDetail();
    }

    private void initTitlebar() {
        TextView titleTv = (TextView) findViewById(R.id.gy);
        titleTv.setText("订单详情");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);

        mOrderNumberTv = (TextView) findViewById(R.id.jx);// 订单编号
        mOrderCreateTimeTv = (TextView) findViewById(R.id.jp);// 订单创建时间
        mOrderPaymentTimeTv = (TextView) findViewById(R.id.jz);// 支付完成时间

        mDeliveryNameTv = (TextView) findViewById(R.id.jt);// 收件人
        mDeliveryAddressTv = (TextView) findViewById(R.id.jr);// 地址
        mDeliveryMobileTv = (TextView) findViewById(R.id.js);// 手机

        mLeaveWordTv = (TextView) findViewById(R.id.jw);// 留言

        mIconIv = (ImageView) findViewById(R.id.jv);
        mTitleTv = (TextView) findViewById(R.id.jA);// 名称

        mFeeTv = (TextView) findViewById(R.id.ju);// 钱
        mCoinLayout = findViewById(R.id.jn);
        mCoinTv = (TextView) findViewById(R.id.jo);// 金币

        mCargoNameTv = (TextView) findViewById(R.id.jl);// 快递公司
        mCargoNumberTv = (TextView) findViewById(R.id.jm);// 运单号

        mCustomerView = findViewById(R.id.jq);// 客服
        mPayStatusTv = (TextView) findViewById(R.id.jy);// 状态
        mCustomerView.setOnClickListener(this);
        mPayStatusTv.setOnClickListener(this);
        findViewById(R.id.jk).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.gm:
                processMessage(101);
                break;
            case R.id.jq:
                StaUtils.trackPageEvent(getPageName(), "KeFu");
                customer();
                break;
            // Every click on the status view calls buy. buy itself ignores orders that are not
            // unpaid and orders that have timed out.
            case R.id.jy:
                // 从订单详情去付款的埋点
                StaUtils.trackPageEvent(getPageName(), "pay");
                buy();
                break;
            case R.id.jk://物流跟踪

                // The tracking link requires a non-blank waybill number, but the page it opens is
                // keyed by secondOrderUuid.
                if (mOrderDetailDO != null && !StringUtil.isBlank(mOrderDetailDO.cargoOrder)) {
                    gotoCargoDetail(mOrderDetailDO.secondOrderUuid);
                }
                break;

        }
    }

    private void customer() {
        WBWebviewActivity.gotoPage(this, getString(R.string.U));
    }

    private void buy() {
        // Nothing can be paid before the detail has loaded.
        if (mOrderDetailDO == null) return;

        if (mOrderDetailDO.status == 0) {
            if (mOrderDetailDO.isPayTimeout == 1) {
                // 已超时，不能去支付操作
                return;
            } else {
                // The message is read from mOrderDetailDO.remark, not from what is displayed.
                String leaveWord = StringUtil.isBlank(mOrderDetailDO.remark) ? "" : mOrderDetailDO.remark;
                // totalFee is split into yuan and fen by dividing by 100. For example, 1205 gives
                // yuan 12 and fen 5, the fen is padded to "05", and the label becomes "￥12.05".
                // This is the same formatting the fee view uses.
                long yuan = mOrderDetailDO.totalFee / 100;
                long fen = mOrderDetailDO.totalFee % 100;
                String fenStr = fen < 10 ? ("0" + fen) : String.valueOf(fen);
                String totalFee = "￥" + yuan + "." + fenStr;
                // The page finishes after starting payment, so going back from payment does not
                // return to this detail, which would now be out of date.
                PayActivity.gotoPay(this, mOrderDetailDO.itemId, totalFee, leaveWord, mOrderDetailDO.deliveryId,
                        mTradeOrder, mOrderDetailDO.payType);
                finish();
            }
        }
    }

    private void gotoCargoDetail(String secondOrderUuid) {
        CargoOrderInfoActivity.gotoPage(this, secondOrderUuid);
    }

    private void requestOrderDetail() {
        WbMsgGetOrderDetailReq req = new WbMsgGetOrderDetailReq();
        // The order key is sent as secondOrderUuid. The page shows the response's own
        // secondOrderUuid as the order number.
        req.secondOrderUuid = mTradeOrder;
        GetOrderDetailHelper helper = new GetOrderDetailHelper(req);
        helper.setListener(mOnDataReceivedListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestGetOrderDetail", helper);
    }

    /**
     * Looked up from the shared service proxy once, when the activity instance is constructed.
     */
    Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int code, final int subCode, final Object... args) {

            // Responses for a page that is already finishing are dropped.
            if (isFinishing()) {
                return;
            }

            // args[0] is not checked for null here. A null first element is stored anyway and
            // caught by the null check in mUpdataViewDataRunnable, which then shows the error
            // state. The field is set before the post, so the runnable reads the latest response.
            if (code == 0 && args != null && args.length > 0) {
                mOrderDetailDO = (WbMsgOrderDetailDO) args[0];
                mHandler.post(mUpdataViewDataRunnable);
            } else {
                mHandler.post(mDataLoadErrorRunnable);
            }
        }

    };

    /**
     * Posted for every response that is not code 0 with at least one argument.
     */
    Runnable mDataLoadErrorRunnable = new Runnable() {

        @Override
        public void run() {
            mDataLoadingView.loadError();
        }
    };

    Runnable mUpdataViewDataRunnable = new Runnable() {

        @Override
        public void run() {
            if (mOrderDetailDO == null) {
                mDataLoadingView.loadError();
                return;
            }
            mOrderNumberTv.setText(mOrderDetailDO.secondOrderUuid);
            mOrderCreateTimeTv.setText(mOrderDetailDO.timeStart);
            // Payment time is shown only for paid orders (status 1). Every other status shows the
            // placeholder text.
            if (mOrderDetailDO.status == 1) {
                mOrderPaymentTimeTv.setText(mOrderDetailDO.timeEnd);
            } else {
                mOrderPaymentTimeTv.setText("无");
            }

            mDeliveryNameTv.setText("收件人：" + mOrderDetailDO.deliveryName);
            mDeliveryAddressTv.setText("收货地址：" + mOrderDetailDO.deliveryAddress);
            mDeliveryMobileTv.setText(mOrderDetailDO.deliveryMobile);
            // A blank remark, cargo name or cargo number each falls back to the same placeholder
            // text.
            if (StringUtil.isBlank(mOrderDetailDO.remark)) {
                mLeaveWordTv.setText("无");
            } else {
                mLeaveWordTv.setText(mOrderDetailDO.remark);
            }
            String imgUrl = UrlUtils.getCdnUrl(mOrderDetailDO.titlePicUrl, UrlUtils.IMG_SIZE.SIZE_500x500);
            // Tagged with the page key so Picasso can pause or cancel this page's requests as a
            // group. The placeholder drawable shows until the CDN image loads.
            mPicasso.load(imgUrl).tag(getPageKey()).placeholder(R.drawable.bm).into(mIconIv);

            mTitleTv.setText(mOrderDetailDO.itemTitle);

            long yuan = mOrderDetailDO.totalFee / 100;
            long fen = mOrderDetailDO.totalFee % 100;
            String fenStr = fen < 10 ? ("0" + fen) : String.valueOf(fen);
            mFeeTv.setText("￥" + yuan + "." + fenStr);
            // The coin row is hidden when the coin count is zero or negative.
            if (mOrderDetailDO.coin > 0) {
                mCoinLayout.setVisibility(View.VISIBLE);
                mCoinTv.setText("消耗" + mOrderDetailDO.coin + "金币");
            } else {
                mCoinLayout.setVisibility(View.GONE);
            }
            if (StringUtil.isBlank(mOrderDetailDO.cargoName)) {
                mCargoNameTv.setText("无");
            } else {
                mCargoNameTv.setText(mOrderDetailDO.cargoName);
            }
            if (StringUtil.isBlank(mOrderDetailDO.cargoOrder)) {
                mCargoNumberTv.setText("无");
            } else {
                mCargoNumberTv.setText(mOrderDetailDO.cargoOrder);
            }
            // Status 0 with isPayTimeout 1 is the case that buy refuses. A status outside 0 to 3
            // leaves the label's text unchanged.
            if (mOrderDetailDO.status == 0) {// 已超时则为已超时，否则显示去支付
                if (mOrderDetailDO.isPayTimeout == 1) {
                    mPayStatusTv.setText("已超时");

                } else {
                    mPayStatusTv.setText("去支付");
                }
            } else if (mOrderDetailDO.status == 1) {
                mPayStatusTv.setText("已支付");

            } else if (mOrderDetailDO.status == 2) {
                mPayStatusTv.setText("已关闭");

            } else if (mOrderDetailDO.status == 3) {
                mPayStatusTv.setText("已退款");

            }
            // Reached only after every field has been set, so the success state always shows
            // complete data.
            mDataLoadingView.dataLoadSuccess();
        }
    };

}
