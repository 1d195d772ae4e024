/*
 * Form screen that adds a new delivery address or edits or deletes an existing one; the mode
 * depends on whether gotoPage left a non-null static addressItem. In edit mode the fields are
 * prefilled and the area label is rebuilt from the stored ids through the area data service. The
 * area picker sends back both names and ids through onActivityResult. requestSave validates the
 * fields and sends an add or a modify request to match the mode, and requestDelete sends a delete
 * request. Both responses dismiss the progress dialog on the UI thread and, on success, set
 * RESULT_OK and finish.
 */
package com.dratevik.wildbirds.modules.user.info.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.AddDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.DelDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.ModifyDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgAddModifyAddressReq;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgDelDeliveryAddressReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.info.address.area.SelectAreaActivity;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class AddModifyDeliveryAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so gotoPage can hand the item to the new instance without an Intent extra; it keeps
	 * its value after the page closes until the next gotoPage call.
	 */
	static AddressItem addressItem;

	private static final int REQUEST_CODE_SELECT_AREA = 1;

	private EditText mNameEt;
	private EditText mIdcardEt;
	private EditText mMobileEt;
	private TextView mAreaTv;
	private EditText mDetailEt;

	/**
	 * Ids of the chosen province, city and area, sent as-is in the request; they stay null in add
	 * mode until the picker returns.
	 */
	private String mProvinceId = null;
	private String mCityId = null;
	private String mAreaId = null;
	
	private CommonProgressDialog mProgressDialog;

	public static void gotoPage(Activity context, int requestCode) {
		// A null item selects add mode.
		gotoPage(context, null, requestCode);
	}

	public static void gotoPage(Activity context, AddressItem item, int requestCode) {
		// With a null context nothing happens and addressItem keeps its previous value.
		if (context != null) {
			if (item != null) {
				// Stores item.copy() rather than the caller's reference.
				addressItem = item.copy();
			} else {
				addressItem = null;
			}
			Intent intent = new Intent(context, AddModifyDeliveryAddressActivity.class);
			context.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected String getPageName() {
		return "Page_AddressEdit";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.E);

		initTitlebar();
		initView();
		initProgressDialog();
	}

	private void initTitlebar() {
		TextView titleTv = (TextView) findViewById(R.id.gy);
		if (addressItem != null) {
			titleTv.setText("修改收货地址");
		} else {
			titleTv.setText("添加收货地址");
		}

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);

		TextView saveTv = (TextView) findViewById(R.id.gu);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText("保存");
		saveTv.setOnClickListener(this);
	}

	private void initView() {
		mNameEt = (EditText) findViewById(R.id.F);
		mIdcardEt = (EditText) findViewById(R.id.D);
		mMobileEt = (EditText) findViewById(R.id.E);
		mAreaTv = (TextView) findViewById(R.id.A);
		mDetailEt = (EditText) findViewById(R.id.C);

		findViewById(R.id.z).setOnClickListener(this);

		// The delete button is only shown and wired in edit mode.
		if (addressItem == null) {
			findViewById(R.id.B).setVisibility(View.GONE);
		} else {
			findViewById(R.id.B).setVisibility(View.VISIBLE);
			findViewById(R.id.B).setOnClickListener(this);
		}

		// 修改地址时，显示原有内容。
		if (addressItem != null) {
			mNameEt.setText(addressItem.deliveryName);
			mIdcardEt.setText(addressItem.idCard);
			mMobileEt.setText(addressItem.deliveryMobile);
			mProvinceId = addressItem.provinceId;
			mCityId = addressItem.cityId;
			mAreaId = addressItem.areaId;
			
			AreaDataManager manager = (AreaDataManager) ServiceProxyFactory.getBaseProxy().findService("area_data_manager");
			String province = manager.getProvinceName(mProvinceId);
	        String city = manager.getCityName(mCityId);
	        String area = manager.getAreaName(mAreaId);
	        // The label is filled only when all three names resolve. Otherwise it stays empty and
	        // requestSave rejects the form until a new area is picked, even though the ids above
	        // are already set.
	        if (!StringUtil.isBlank(province) && !StringUtil.isBlank(city) && !StringUtil.isBlank(area)) {
	            String addressStr = province + " " + city + " " + area;
	            mAreaTv.setText(addressStr);
	        }
			mDetailEt.setText(addressItem.detailAddress);
		}
	}

	private void initProgressDialog() {
		mProgressDialog = new CommonProgressDialog(this);
		// The 50 dp offset is converted to pixels here. The dialog can't be cancelled, so it stays
		// up until a response handler dismisses it.
		mProgressDialog.setOffsetY(UiUtils.dpToPx(50.0F));
		mProgressDialog.setCancelable(false);
	}

	private void showProgressDialog(String message) {
		// Shows only when not already showing and the activity is alive; any exception from show()
		// is logged, not thrown.
		if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
			try {
				mProgressDialog.setMessage(message);
				mProgressDialog.show();
			} catch (Throwable e) {
				WBLog.logException(e);
			}
		}
	}

	final void dimissProgressDialog() {
		// Same guards as showProgressDialog, so a late or repeated call is harmless.
		if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(101);
			break;
		case R.id.gu:
			StaUtils.trackPageEvent(getPageName(), "save");
			requestSave();
			break;
		case R.id.z:
			StaUtils.trackPageEvent(getPageName(), "select");
			this.selectArea();
			break;
		case R.id.B:
			StaUtils.trackPageEvent(getPageName(), "remove");
		    requestDelete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous ids and label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_AREA:
				// 选择区域返回
				String province = data.getStringExtra("province");
				mProvinceId = data.getStringExtra("provinceId");
				String city = data.getStringExtra("city");
				mCityId = data.getStringExtra("cityId");
				String area = data.getStringExtra("area");
				mAreaId = data.getStringExtra("areaId");
				
				// Uses the same "province city area" space-separated format as the edit-mode
				// prefill, so the label looks the same either way.
				String addressStr = province + " " + city + " " + area;
				mAreaTv.setText(addressStr);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选择区域
	 */
	private void selectArea() {
		SelectAreaActivity.gotoPage(this, REQUEST_CODE_SELECT_AREA);
	}
	
    private void requestDelete() {
        // Does nothing in add mode, where the delete button is hidden anyway.
        if (null != addressItem) {
            showProgressDialog("正在删除收货地址...");
            WbMsgDelDeliveryAddressReq msgDelDeliveryAddressReq = new WbMsgDelDeliveryAddressReq();
            msgDelDeliveryAddressReq.id = addressItem.id;
            DelDeliveryAddressHelper helper = new DelDeliveryAddressHelper(msgDelDeliveryAddressReq);
            helper.setListener(mOnDeleteDataReceivedListener);
            ApiHandler handler = new ApiHandler();
            handler.sendAsync("requestDelDeliveryAddressHelper", helper);
        }
    }

	private void requestSave() {
		// The keyboard is hidden first so validation toasts are not covered.
		UiUtils.hideSoftInput(this, getCurrentFocus());

		if (!NetWorkUtils.isNetworkConnected(this)) {
			UiUtils.showToast(this, R.string.dG, UiUtils.TOAST_FAIL);
			return;
		}

		String name = mNameEt.getText().toString();
		if (StringUtil.isBlank(name)) {
			UiUtils.showToast(this, R.string.dK, UiUtils.TOAST_FAIL);
			return;
		}

		// The ID card is optional: a blank value skips the check and is still sent, but any
		// non-blank value must pass isIdCard.
		String idCard = mIdcardEt.getText().toString();
		if (!StringUtil.isBlank(idCard)) {
			boolean isValid = StringUtil.isIdCard(idCard);
			if (!isValid) {
				UiUtils.showToast(this, R.string.dV, UiUtils.TOAST_FAIL);
				return;
			}
		}

		String mobilePhone = mMobileEt.getText().toString();
		// Unlike the ID card, the mobile number is always checked, so a blank number fails here.
		boolean isValid = StringUtil.isMobilePhone(mobilePhone);
		if (!isValid) {
			UiUtils.showToast(this, R.string.dW, UiUtils.TOAST_FAIL);
			return;
		}

		// Checks the displayed label rather than the ids, so an area counts as chosen only once
		// the label has been filled.
		String area = mAreaTv.getText().toString();
		if (StringUtil.isBlank(area)) {
			UiUtils.showToast(this, R.string.dL, UiUtils.TOAST_FAIL);
			return;
		}

		String detail = mDetailEt.getText().toString();
		if (StringUtil.isBlank(area) || StringUtil.isBlank(detail)) {
			UiUtils.showToast(this, R.string.dJ, UiUtils.TOAST_FAIL);
			return;
		}
		
		String provinceId = mProvinceId;
		String cityId = mCityId;
		String areaId = mAreaId;

		showProgressDialog("正在保存...");
		WbMsgAddModifyAddressReq msgAddModifyAddressReq = new WbMsgAddModifyAddressReq();
		// Only edit mode sets id and flag = 1; add mode leaves the request's defaults.
		if (addressItem != null) {
			msgAddModifyAddressReq.id = addressItem.id;
			msgAddModifyAddressReq.flag = 1;
		}
		msgAddModifyAddressReq.deliveryName = name;
		msgAddModifyAddressReq.idCard = idCard;
		msgAddModifyAddressReq.deliveryMobile = mobilePhone;
		msgAddModifyAddressReq.detailAddress = detail;
		msgAddModifyAddressReq.provinceId = provinceId;
		msgAddModifyAddressReq.cityId = cityId;
		msgAddModifyAddressReq.areaId = areaId;

		WbApiBaseHelper helper;
		// The helper class follows the same mode as the flag above; both helpers report to one
		// listener.
		if (addressItem != null) {
			helper = new ModifyDeliveryAddressHelper(msgAddModifyAddressReq);
		} else {
			helper = new AddDeliveryAddressHelper(msgAddModifyAddressReq);
		}
		helper.setListener(mOnAddModifyDataReceivedListener);
		ApiHandler handler = new ApiHandler();
		handler.sendAsync("requestAddModifyDeliveryAddress", helper);

	}

	private OnDataReceivedListener mOnAddModifyDataReceivedListener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(final int result, final int errorCode, final Object... data) {
			// When the activity is finishing, the response is dropped entirely, including the
			// dialog dismissal.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dimissProgressDialog();
						if (result == 0) {
							UiUtils.showToast(AddModifyDeliveryAddressActivity.this, "地址保存成功");
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else if(errorCode == -1262){
							UiUtils.showToast(AddModifyDeliveryAddressActivity.this, "身份证号码不正确");
						} else {
							UiUtils.showToast(AddModifyDeliveryAddressActivity.this, "保存地址失败");
						}
					}
				});
			}
		}
	};
	
	private OnDataReceivedListener mOnDeleteDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int result, final int errorCode, final Object... data) {
            if (!isFinishing()) {
                // The address service is looked up whenever the activity is still alive, but it is
                // used only on success.
                DeliveryAddressManager addressManager = (DeliveryAddressManager) ServiceProxyFactory.getBaseProxy().findService(
                        "delivery_address_manager");

                if (result == 0) {
                	// The cached address is removed off the Runnable, before the UI work, and only
                	// when the server reported success.
                	if (null != addressItem) {
                		addressManager.removeAddress(addressItem.id);
                	}
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dimissProgressDialog();
                        if (result == 0) {
                            UiUtils.showToast(AddModifyDeliveryAddressActivity.this, "删除地址成功");
                            Intent intent = new Intent();
                            // Delete returns the same RESULT_OK as save, so the caller cannot tell
                            // from the result code which one happened.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            UiUtils.showToast(AddModifyDeliveryAddressActivity.this, "删除地址失败");
                        }
                    }
                });
            }
        }
    };
}
