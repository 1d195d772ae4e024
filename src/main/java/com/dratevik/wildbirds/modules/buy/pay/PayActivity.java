/*
 * Lets the user pay for one item by WeChat Pay or Alipay and hands off to the chosen payment flow.
 * Static gotoPay overloads pack the item, price, remark, address and any earlier order into an
 * Intent, and onCreate unpacks them with -1 defaults. A payment tap shows a blocking progress
 * dialog and sends an async create-order request. Its listener posts the dialog dismissal through
 * mHandler, then either launches the payment SDK or stores the result code in mPayErrorCode and
 * posts an error toast. An Alipay result also sends an order-status broadcast, queries the server
 * on success, and opens the order detail page.
 */
package com.dratevik.wildbirds.modules.buy.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.buy.order.OrderDetailActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.buy.pay.CreateAlipaySecondOrderHelper;
import com.dratevik.wildbirds.modules.common.api.buy.pay.CreateWxSecondOrderHelper;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WbMsgAlipayCreateSecondOrderDO;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WbMsgCreateSecondOrderReq;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WbMsgWxCreateSecondOrderDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;
import com.dratevik.wildbirds.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	// 商品实例id
	private long mItemId;
	// 价格
	private String mPrice;
	// 备注
	private String mRemark;
	// 地址id
	private long mDeliveryAddressId;
	// 交易编号
	private String mTradeOrder;
	// 支付方式
	private int mPayType;

	/**
	 * Created only after the item id check passes, so it stays null when onCreate finishes early;
	 * onDestroy checks for that.
	 */
	SafeHandler mHandler;

	// UI 声明
	private TextView mPriceTv;
	private CommonProgressDialog mProgressDialog;

	// 静态入口
	public static void gotoPay(Context context, long itemId, String price, String remark) {
		// Passes -1 as the address id, which the create methods treat as no address because they
		// only send ids above zero.
		gotoPay(context, itemId, price, remark, -1);
	}

	// 静态入口 包含地址id
	public static void gotoPay(Context context, long itemId, String price, String remark, long deliveryAddressId) {
		gotoPay(context, itemId, price, remark, deliveryAddressId, null, -1);
	}

	// 静态入口 继续支付
	public static void gotoPay(Context context, long itemId, String price, String remark, String tradeOrder, int payType) {
		// Continues paying an existing order: tradeOrder is reused only when payType matches the
		// chosen method, 1 for WeChat or 2 for Alipay.
		gotoPay(context, itemId, price, remark, -1, tradeOrder, payType);
	}

	// 静态入口 最全的
	public static void gotoPay(Context context, long itemId, String price, String remark, long deliveryAddressId,
			String tradeOrder, int payType) {
		if (context != null) {
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("item_id", itemId);
			intent.putExtra("price", price);
			// An empty remark is left out, so mRemark reads back as null.
			if (!StringUtil.isEmpty(remark)) {
				intent.putExtra("remark", remark);
			}
			intent.putExtra("delivery_address_id", deliveryAddressId);
			// pay_type is stored only with a non-empty order, so without one onCreate gets -1 and
			// no order is reused. Example: gotoPay(ctx, 5, "9.9", null, "abc", 1) followed by an
			// Alipay tap sends a request without "abc", since 1 is not 2.
			if (!StringUtil.isEmpty(tradeOrder)) {
				intent.putExtra("trade_order", tradeOrder);
				intent.putExtra("pay_type", payType);
			}
			context.startActivity(intent);
		}
	}

	@Override
	protected String getPageName() {
		return "Page_Pay";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg);
		mItemId = getIntent().getLongExtra("item_id", -1);
		mPrice = getIntent().getStringExtra("price");
		mRemark = getIntent().getStringExtra("remark");
		mDeliveryAddressId = getIntent().getLongExtra("delivery_address_id", -1);
		mTradeOrder = getIntent().getStringExtra("trade_order");
		mPayType = getIntent().getIntExtra("pay_type", -1);
		// A missing or non-positive item id closes the page before the handler, views and dialog
		// are set up.
		if (mItemId <= 0){
			finish();
			return;
		}
		mHandler = new SafeHandler();
		initTitlebar();
		initView();
		initProgressDialog();
	}
	
	private void initTitlebar() {
		TextView titleTv = (TextView) findViewById(R.id.gy);
		titleTv.setText("支付方式");
		titleTv.setTextColor(getResources().getColor(R.color.aa));
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		mPriceTv = (TextView) findViewById(R.id.jH);
		findViewById(R.id.jI).setOnClickListener(this);
		findViewById(R.id.jG).setOnClickListener(this);
		mPriceTv.setText("需支付：" + mPrice);
	}

	private void initProgressDialog() {
		mProgressDialog = new CommonProgressDialog(this);
		mProgressDialog.setOffsetY(45);
		// Not cancelable, so the dialog stays up until a listener posts its dismissal.
		mProgressDialog.setCancelable(false);
	}

	private void showProgressDialog(String message) {
		// Does nothing while the page is finishing or the dialog is already showing; errors from
		// show are logged, not thrown.
		if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
			try {
				mProgressDialog.setMessage(message);
				mProgressDialog.show();
			} catch (Throwable e) {
				WBLog.logException(e);
			}
		}
	}

	final void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Throwable e) {
				WBLog.logException(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog before the window goes away, then releases mHandler, which is null
		// if onCreate returned early.
		dismissProgressDialog();
		if (mHandler != null) {
			mHandler.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jI:
			StaUtils.commitClickEvent(getPageName(), "WXClick");
			createWxOrder();
			break;
		case R.id.jG:
			StaUtils.commitClickEvent(getPageName(), "AliPayClick");
			createAlipayOrder();
			break;
		case R.id.gm:
			processMessage(101);
			break;
		default:
			break;
		}

	}

	private OnDataReceivedListener mOnCreateWxDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int responseCode, int resultCode, Object... args) {
			// The dismissal is posted on every response, success or failure, rather than run
			// inside the callback.
			mHandler.post(mDismissProgressDialogRunnable);
			if (responseCode == 0 && args != null && args.length != 0) {// 成功
				// If the page is already closing, payment is not started.
				if (isFinishing()) {
					return;
				}
				try {
					WbMsgWxCreateSecondOrderDO respData = (WbMsgWxCreateSecondOrderDO) args[0];
					PayReq req = new PayReq();
					req.appId = respData.wxAppId;
					req.partnerId = respData.wxPartnerId;
					req.prepayId = respData.wxPrepayId;
					req.nonceStr = respData.wxNonceStr;
					req.timeStamp = respData.wxTimeStamp;
					req.packageValue = respData.wxPackage;
					req.sign = respData.wxSign;
					// extData joins a fixed prefix, the app version and the order uuid with
					// underscores.
					req.extData = "android_yeniao_" + Utils.getAppVersion() + "_" + respData.secondOrderUuid;
					WXPayEntryActivity.pay(PayActivity.this, req);
					// The page closes as soon as the request is handed to WXPayEntryActivity.
					finish();
				} catch (Throwable e) {
				}
			} else {// 失败
				mPayErrorCode = resultCode;
				mHandler.post(mShowPayErrorRunnable);
			}
		}
	};

	private OnDataReceivedListener mOnCreateAlipayDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int responseCode, int resultCode, Object... args) {
			mHandler.post(mDismissProgressDialogRunnable);
			if (responseCode == 0 && args != null && args.length != 0) {// 成功
				if (isFinishing()) {
					return;
				}
				try {
					WbMsgAlipayCreateSecondOrderDO respData = (WbMsgAlipayCreateSecondOrderDO) args[0];
					// Only the signature is URL-encoded as UTF-8; strReq is appended as received,
					// followed by quoted sign and sign_type fields.
					String sign = URLEncoder.encode(respData.alipaySign, "UTF-8");
					String strOrder = respData.strReq + "&sign=\"" + sign + "\"&sign_type=\"" + respData.alipaySignType
							+ "\"";
					String result = new PayTask(PayActivity.this).pay(strOrder, true);
					AlipayResult alipayResult = new AlipayResult(result);
					WBLog.debug("paylog", "alipay result: " + alipayResult.toString());
					// The order-status broadcast is sent whatever the result status is.
					WBBroadcastManager.sendBroadcast(new Intent("action_update_order_status"));
					if ("9000".equals(alipayResult.getResultStatus())) {// 9000支付成功
						// 查询一下订单状态
						SecondPayResultUpload upload = new SecondPayResultUpload(respData.secondOrderUuid);
						upload.queryAliPayOrder();
					}
					// The order detail page opens and this page closes for every status, not only
					// on success.
					gotoOrderDetail(respData.secondOrderUuid);
					finish();
				} catch (Throwable e) {
				}
			} else {// 失败
				mPayErrorCode = resultCode;
				mHandler.post(mShowPayErrorRunnable);
			}
		}
	};

	/**
	 * Shared by both listeners and mShowPayErrorRunnable: a listener writes the result code, then
	 * posts the runnable that reads it.
	 */
	int mPayErrorCode;

	Runnable mDismissProgressDialogRunnable = new Runnable() {
		@Override
		public void run() {
			dismissProgressDialog();
		}
	};

	Runnable mShowPayErrorRunnable = new Runnable() {
		@Override
		public void run() {
			Context activity = PayActivity.this;
			// Code 0 shows nothing, -3003 and -3004 share one message, and any unlisted code gets
			// the generic purchase-failed toast.
			switch (mPayErrorCode) {
			case 0:
				break;
			case -3005:
				UiUtils.showToast(activity, "该订单已经成功支付或者已经关闭", Toast.LENGTH_LONG);
				break;
			case -3004:
				UiUtils.showToast(activity, "订单不存在或者订单错误", Toast.LENGTH_LONG);
				break;
			case -3003:
				UiUtils.showToast(activity, "订单不存在或者订单错误", Toast.LENGTH_LONG);
				break;
			case -3002:
				UiUtils.showToast(activity, "订单创建失败", Toast.LENGTH_LONG);
				break;
			case -3011:
				UiUtils.showToast(activity, "商品已经抢光了", Toast.LENGTH_LONG);
				break;
			case -3006:
				UiUtils.showToast(activity, "该订单已经失效", Toast.LENGTH_LONG);
				break;
			case -3007:
				UiUtils.showToast(activity, "您已购买过该商品了", Toast.LENGTH_LONG);
				break;
			case -3000:
				UiUtils.showToast(activity, "商品不存在或者已经下架", Toast.LENGTH_LONG);
				break;
			case -3010:
				UiUtils.showToast(activity, "您还没有填写收件信息", Toast.LENGTH_LONG);
				break;
			case -3012:
				UiUtils.showToast(activity, "购买商品所需的金币不足", Toast.LENGTH_LONG);
				break;
			case -3013:
				UiUtils.showToast(activity, "购买商品所需的级别不够", Toast.LENGTH_LONG);
				break;
			default:
				UiUtils.showToast(activity, "购买失败", Toast.LENGTH_LONG);
				break;
			}
		}
	};

	private void createWxOrder() {
		showProgressDialog("启动微信支付...");
		WbMsgCreateSecondOrderReq tokenReq = new WbMsgCreateSecondOrderReq();
		tokenReq.itemId = mItemId;
		tokenReq.remark = mRemark;
		// 1 为微信支付
		if (mPayType == 1) {
			tokenReq.secondOrderUuid = mTradeOrder;
		}
		// An address id of -1 or 0 is not sent.
		if (mDeliveryAddressId > 0) {
			tokenReq.deliveryAddressId = mDeliveryAddressId;
		}
		CreateWxSecondOrderHelper helper = new CreateWxSecondOrderHelper(tokenReq);
		helper.setListener(mOnCreateWxDataReceivedListener);
		new ApiHandler().sendAsync("requestCreateWxOrder", helper);
	}

	private void createAlipayOrder() {
		showProgressDialog("启动支付宝支付...");
		WbMsgCreateSecondOrderReq tokenReq = new WbMsgCreateSecondOrderReq();
		tokenReq.itemId = mItemId;
		tokenReq.remark = mRemark;
		// 2 为支付宝支付
		if (mPayType == 2) {
			tokenReq.secondOrderUuid = mTradeOrder;
		}
		if (mDeliveryAddressId > 0) {
			tokenReq.deliveryAddressId = mDeliveryAddressId;
		}
		CreateAlipaySecondOrderHelper helper = new CreateAlipaySecondOrderHelper(tokenReq);
		helper.setListener(mOnCreateAlipayDataReceivedListener);
		new ApiHandler().sendAsync("requestCreateAlipayOrder", helper);
	}

	final void gotoOrderDetail(String secondOrderUuid) {
		OrderDetailActivity.gotoPage(this, secondOrderUuid);
	}
}
