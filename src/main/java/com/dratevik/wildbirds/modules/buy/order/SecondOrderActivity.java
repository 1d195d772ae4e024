/*
 * Confirms an order for one item before payment. gotoPage passes the item as a serializable extra;
 * onCreate wraps it in a FlashItem and fills the item and coin views. onResume reloads the default
 * delivery address each time the screen shows, and a note comes back from LeaveWordActivity
 * through onActivityResult. pay requires a selected address, formats the price from discountPrice
 * and hands the order to PayActivity before closing this screen.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.modules.buy.pay.PayActivity;
import com.dratevik.wildbirds.modules.common.api.goods.flash.WbMsgFlashItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.info.address.DeliveryAddressListActivity;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 下单界面
 */
public class SecondOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult uses to recognize the reply from LeaveWordActivity.
	 */
	private static final int REQ_LEAVE_WORD = 1;

	private FlashItem mGoodItem;
	/**
	 * Set by updateDeliveryInfo to the manager's default address, or null when there is none; pay
	 * refuses to continue while it is null.
	 */
	private AddressItem mSelectedAddress;

	private TextView mDeliveryTipsTv;
	private View mDeliveryLayout;
	private View mDeliveryAddressDetailLayout;
	private TextView mDeliveryNameTv;
	private TextView mDeliveryAddressTv;
	private TextView mDeliveryMobileTv;
	private ImageView mGoodIconIv;
	private TextView mGoodNameTv;
	private TextView mGoodPriceTv;
	private View mCoinLayout;
	private TextView mCoinTv;
	private View mLeaveWordLayout;
	private TextView mLeaveWordTv;
	private View mPayBtn;

	// 依赖库
	private Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
	/**
	 * Each service is looked up by name from ServiceProxyFactory when the activity instance is
	 * created, before onCreate runs.
	 */
	private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
	private DeliveryAddressManager mDeliveryAddressManager = (DeliveryAddressManager) ServiceProxyFactory
			.getBaseProxy().getService("delivery_address_manager");

	/**
	 * 跳转至此界面
	 */
	public static void gotoPage(Context context, WbMsgFlashItemDO itemDo) {
		// A null context or item makes this a no-op; the item goes into the "data" extra, which
		// onCreate reads back with getSerializableExtra.
		if (context != null && itemDo != null) {
			Intent intent = new Intent(context, SecondOrderActivity.class);
			intent.putExtra("data", itemDo);
			context.startActivity(intent);
		}
	}

	@Override
	protected String getPageName() {
		return "Page_OrderEdit";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cF);

		// load包含商品信息的Intent
		WbMsgFlashItemDO data = (WbMsgFlashItemDO) getIntent().getSerializableExtra("data");
		// Without the item there is nothing to show, so the activity closes; after this check
		// mGoodItem is set for the rest of the lifecycle.
		if (data == null) {
			finish();
			return;
		}

		mGoodItem = new FlashItem(data);

		initTitlebar();
		initView();
	}

	private void initTitlebar() {
		TextView titleTv = (TextView) findViewById(R.id.gy);
		titleTv.setText("确认订单");

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		mDeliveryLayout = findViewById(R.id.nq);
		mDeliveryTipsTv = (TextView) findViewById(R.id.nt);
		mDeliveryAddressDetailLayout = findViewById(R.id.no);
		mDeliveryNameTv = (TextView) findViewById(R.id.ns);
		mDeliveryAddressTv = (TextView) findViewById(R.id.np);
		mDeliveryMobileTv = (TextView) findViewById(R.id.nr);
		mGoodIconIv = (ImageView) findViewById(R.id.nw);
		mGoodNameTv = (TextView) findViewById(R.id.nx);
		mGoodPriceTv = (TextView) findViewById(R.id.ny);
		mCoinLayout = findViewById(R.id.nu);
		mCoinTv = (TextView) findViewById(R.id.nv);
		mLeaveWordLayout = findViewById(R.id.nz);
		mLeaveWordTv = (TextView) findViewById(R.id.nA);
		mPayBtn = findViewById(R.id.nB);

		mDeliveryLayout.setOnClickListener(this);
		mLeaveWordLayout.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);

		mPicasso.load(mGoodItem.titlePicLargeUrl).tag(getPageKey()).placeholder(R.drawable.bm).into(mGoodIconIv);
		mGoodNameTv.setText(mGoodItem.itemTitle);
		// The price label joins the yuan and cent fields with a dot, while pay formats its own
		// string from discountPrice.
		mGoodPriceTv.setText("￥" + mGoodItem.discountPriceYuan + "." + mGoodItem.discountPriceCent);

		// The coin row appears only when the item costs coins; zero or a negative value hides it.
		if (mGoodItem.needCoin > 0) {
			mCoinLayout.setVisibility(View.VISIBLE);
			mCoinTv.setText("消耗" + mGoodItem.needCoin + "金币");
		} else {
			mCoinLayout.setVisibility(View.GONE);
		}
	}

	private void updateDeliveryInfo() {
		// Rereading the default address on every call means a change made in
		// DeliveryAddressListActivity shows up when this screen resumes.
		mSelectedAddress = mDeliveryAddressManager.getDefaultAddress();

		if (mSelectedAddress == null) {
			mDeliveryTipsTv.setVisibility(View.VISIBLE);
			mDeliveryAddressDetailLayout.setVisibility(View.GONE);
		} else {
			mDeliveryTipsTv.setVisibility(View.GONE);
			mDeliveryAddressDetailLayout.setVisibility(View.VISIBLE);

			if (!StringUtil.isBlank(mSelectedAddress.deliveryName)) {
				mDeliveryNameTv.setText("收件人：" + mSelectedAddress.deliveryName);
			} else {
				mDeliveryNameTv.setText("收件人：无");
			}

			if (!StringUtil.isBlank(mSelectedAddress.deliveryAddress)) {
				mDeliveryAddressTv.setText("收货地址：" + mSelectedAddress.deliveryAddress);
			} else {
				mDeliveryAddressTv.setText("收货地址：无");
			}

			if (!StringUtil.isBlank(mSelectedAddress.deliveryMobile)) {
				mDeliveryMobileTv.setText(mSelectedAddress.deliveryMobile);
			} else {
				mDeliveryMobileTv.setText("手机号码：无");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the only place updateDeliveryInfo is called, so the address is refreshed on the
		// first show and after every return from another screen.
		updateDeliveryInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous note stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_LEAVE_WORD:
				String content = data.getStringExtra("content");
				mLeaveWordTv.setText(content);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(101);
			break;
		case R.id.nq:
			StaUtils.trackPageEvent(getPageName(), "address");
			modifyAddress();
			break;
		case R.id.nz:
			StaUtils.trackPageEvent(getPageName(), "message");
			leaveWord();
			break;
		case R.id.nB:
			StaUtils.trackPageEvent(getPageName(), "pay");
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改收货地址
	 */
	private void modifyAddress() {
		// The address list is started without a result code, and the choice is picked up through
		// onResume instead of onActivityResult.
		DeliveryAddressListActivity.gotoPage(this);
	}

	/**
	 * 跳转到留言
	 */
	private void leaveWord() {
		// The current note is passed along so LeaveWordActivity can start from it; a blank note
		// sends no extra.
		String content = mLeaveWordTv.getText().toString();

		Intent intent = new Intent(this, LeaveWordActivity.class);
		if (!StringUtil.isBlank(content)) {
			intent.putExtra("content", content);
		}
		startActivityForResult(intent, REQ_LEAVE_WORD);
	}

	/**
	 * 支付
	 */
	private void pay() {
		if (mGoodItem == null) {
			return;
		}

		// The toast asks the user to fill in the recipient details, and no payment starts without
		// an address.
		if (mSelectedAddress == null) {
			UiUtils.showToast(this, "请填写收件信息", Toast.LENGTH_LONG);
			return;
		}

		String leaveWord = mLeaveWordTv.getText().toString();

		// discountPrice is split into a whole part and a two-digit remainder: 1205 gives 12 and 5,
		// padded to "05", so PayActivity receives "12.05元".
		long price = mGoodItem.discountPrice / 100;
		long price2 = mGoodItem.discountPrice % 100;
		String price2Str;
		if (price2 < 10) {
			price2Str = "0" + price2;
		} else {
			price2Str = String.valueOf(price2);
		}

		// finish runs right after PayActivity is started, so going back from payment does not
		// return to this confirmation screen.
		PayActivity.gotoPay(this, mGoodItem.typeId, price + "." + price2Str + "元", leaveWord, mSelectedAddress.id);
		finish();
	}
}
