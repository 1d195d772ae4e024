/*
 * Acts as the WeChat payment screen. pay stores a PayReq in a static field and starts this
 * activity with a marker extra. onCreate registers the WeChat API if needed, hands the intent to
 * WeChat, sends the stored request when the marker is present and finishes. WeChat's reply arrives
 * through onResp, which forwards type 5 responses of every listed outcome to processPayResult.
 * That method broadcasts an order-status refresh, pulls the trade number out of the response's
 * extData, queries the order only on success and opens the order detail page.
 */
package com.dratevik.wildbirds.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.buy.order.OrderDetailActivity;
import com.dratevik.wildbirds.modules.buy.pay.SecondPayResultUpload;
import com.dratevik.wildbirds.modules.common.share.WBShareConstants;
import com.dratevik.wildbirds.modules.common.share.wechat.WXEntry;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static PayReq mPayReq;
	private WXEntry mWXEntry;

	public static void pay(Context context, PayReq payReq) {
		if (context == null) {
			return;
		}

		if (payReq == null) {
			return;
		}

		// Kept static because the activity instance that sends it is only created later, by
		// startActivity.
		mPayReq = payReq;

		Intent intent = new Intent(context, WXPayEntryActivity.class);
		intent.putExtra("from", "yeniao_android_pay");
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWXEntry = WXEntry.getInstance();

		if (!mWXEntry.isRegistered()) {
			mWXEntry.register(this, WBShareConstants.getWechatAppId());
		}

		if (!mWXEntry.isInstalled()) {
			UiUtils.showToast(this, "微信客户端未安装", UiUtils.TOAST_FAIL);
			finish();
		} else {
			mWXEntry.handleIntent(getIntent(), this);

			if ("yeniao_android_pay".equals(getIntent().getStringExtra("from"))) {
				pay(mPayReq);
			}

			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWXEntry.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void pay(PayReq payReq) {
		mWXEntry.sendPayRequest(payReq);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp == null) {
			return;
		}

		// type 5 is a WeChat pay response
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp.getType() == 5) {
				processPayResult(resp);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp.getType() == 5) {
				// pay cancel
				processPayResult(resp);
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if (resp.getType() == 5) {
				// pay failed
				processPayResult(resp);
			}
			break;
		default:
			break;
		}
	}

	private void processPayResult(BaseResp resp) {
		if (resp == null) {
			return;
		}

		// Any other response type stops here, before the order-status broadcast.
		if (!(resp instanceof PayResp)) {
			return;
		}

		// update order status
		WBBroadcastManager.sendLocalBroadcast(new Intent("action_update_order_status"));

		PayResp checkResp = (PayResp) resp;

		if (StringUtil.isBlank(checkResp.extData)) {
			return;
		}

		// Takes the text after the last underscore: "x_y_42" gives "42". Text with no underscore
		// is kept whole, and a trailing underscore gives a blank string, which returns below.
		String tradeNo = checkResp.extData.substring(checkResp.extData.lastIndexOf("_") + 1);
		if (StringUtil.isBlank(tradeNo)) {
			return;
		}

		WBLog.debug("jeanth", "wxpay trade order: " + tradeNo);

		WBLog.debug("jeanth", "wxpay resp: " + new Gson().toJson(checkResp));

		// Only a successful payment triggers the server-side order query; cancelled and failed
		// payments still open the order page below.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			SecondPayResultUpload secondPayResultUpload = new SecondPayResultUpload(tradeNo);
			secondPayResultUpload.queryWxPayOrder();
		}

		OrderDetailActivity.gotoPage(this, tradeNo);
	}
}
