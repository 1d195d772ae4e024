/*
 * Shows the user's delivery addresses in a list, starting from the addresses already held by the
 * address manager, and fetches them again after the add or edit screen returns RESULT_OK. The
 * title-bar button toggles the adapter's edit mode, and both the row click handler and each row's
 * layout read that mode. In edit mode a tap opens the edit screen for that address; otherwise the
 * tap sends a request to make it the default. Both network requests report back through listener
 * fields, which ignore results once the activity is finishing and post their view changes to the
 * UI thread. The tapped address is kept in mSelectedAddressItem so the default-address callback
 * knows which row to mark.
 */
package com.dratevik.wildbirds.modules.user.info.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.info.address.GetDeliveryAddressListHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.ModifyDefaultDeliveryAddressHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgModifyDefaultDeliveryAddressReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.info.address.manager.DeliveryAddressManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * @腳本說明: 收貨地址列表
 */
public class DeliveryAddressListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    
    /**
     * A null context is ignored; otherwise the activity is started with a plain intent carrying no
     * extras.
     */
    public static void gotoPage(Context from){
        if(from != null){
            Intent intent = new Intent(from, DeliveryAddressListActivity.class);
            from.startActivity(intent);
        }
    }

    /**
     * Request codes for the add and modify screens; onActivityResult handles both the same way, by
     * leaving edit mode and reloading the list.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 0X001;
    private static final int REQUEST_CODE_MODIFY_ADDRESS = 0X002;
    
    private ListView mListView;//列表
    private TextView mTitleRightTv;
    
    private SafeHandler mHandler;
    /**
     * Shown while a default-address change is in flight; initProgressDialog makes it
     * non-cancelable, so a back press does not close it before the reply dismisses it.
     */
    private CommonProgressDialog mProgressDialog;

    @Override
    protected String getPageName() {
        return "Page_Address";
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        mHandler = new SafeHandler();
        // The adapter must exist before initView attaches it to the list; it starts outside edit
        // mode to match the title button's initial label.
        this.mAdapter = new DeliveryAddressListAdapter(this);
        this.mAdapter.setController(this);
        this.mAdapter.setEditMode(false);
        initTitlebar();
        initView();
        initProgressDialog();
    }
    
    // 以下为Titlebar实现
    //=======================================================================
    private void initTitlebar(){
        // 页面标题
        TextView tv = (TextView) findViewById(R.id.gy);
        tv.setText("收货地址");
        
        // 返回按钮
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        
        // 管理按钮
        this.mTitleRightTv = (TextView) findViewById(R.id.gu);
        this.mTitleRightTv.setText("管理");
        this.mTitleRightTv.setVisibility(View.VISIBLE);
        this.mTitleRightTv.setOnClickListener(this);
    }

    // 以下为页面控件初始化代码
    //=======================================================================
    DataLoadingView mDataLoadingView;
    private void initView(){
        this.mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        this.mListView = (ListView) findViewById(R.id.hW);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(this);
        
        findViewById(R.id.cj).setOnClickListener(this); // 添加收货地址按钮
        // mAddressManager is set by its field initializer when the activity is constructed, so it
        // is ready here. The first opening makes no network request: a null or empty cached list
        // shows the no-content view.
        List<AddressItem> addressList = this.mAddressManager.getAddressList();
        if(addressList == null || addressList.isEmpty()){
            this.mDataLoadingView.noContentView();
        }else{
            this.mAdapter.setItems(addressList);
            this.mAdapter.notifyDataSetChanged();
            this.mDataLoadingView.dataLoadSuccess();
        }
    }
    
    private void initProgressDialog() {
        mProgressDialog = new CommonProgressDialog(this);
        mProgressDialog.setMessage("正在修改默认地址...");
        mProgressDialog.setOffsetY(UiUtils.dpToPx(50.0F));
        mProgressDialog.setCancelable(false);
    }
    
    private void showProgressDialog() {
        // Only shows the dialog if it is not already showing and the activity is not finishing;
        // any exception from show is logged and swallowed.
        if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
    }

    final void dimissProgressDialog() {
        // Mirrors showProgressDialog: a showing dialog is dismissed only while the activity is not
        // finishing, and failures are logged rather than rethrown.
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
        if(this.mHandler != null){
            this.mHandler.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cj:// 添加收货地址 
            this.gotoAddAddress();
            break;
        case R.id.gu:// 标题右侧按钮
            // The "edit" event is logged on every press, whether it turns edit mode on or off.
            StaUtils.trackPageEvent(this.getPageName(), "edit");
            this.switchEditMode();
            break;
        case R.id.gm:// 返回按钮
            this.processMessage(101);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the adapter's count are ignored, since getItem returns null there.
        if(this.mAdapter != null && position < this.mAdapter.getCount()){
            AddressItem item = this.mAdapter.getItem(position);
            // Edit mode decides what a tap means: open the edit screen for this address, or ask
            // the server to make it the default.
            if(isEditMode()){
                this.gotoModifyAddress(item);
            }else{
                StaUtils.trackPageEvent(this.getPageName(), "default");
                this.requestModifyDefaultAddress(item);
            }
        }
    }
        
    // 以下为页面跳转实现
    //=======================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled add or edit screen, leave the list
        // unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
            case REQUEST_CODE_MODIFY_ADDRESS:
            case REQUEST_CODE_ADD_ADDRESS:
                // Edit mode is left before the reload, so the fresh rows show the default marker
                // again.
                if(this.isEditMode()){
                    this.switchEditMode();
                }
                this.requestData(); // 重新请求列表
                break;

            default:
                break;
            }
        }
    }

    /**
     * 添加收货地址
     */
    private void gotoAddAddress(){
        AddModifyDeliveryAddressActivity.gotoPage(this, REQUEST_CODE_ADD_ADDRESS);
    }
    
    /**
     * 修改收货地址
     */
    private void gotoModifyAddress(AddressItem item){
        AddModifyDeliveryAddressActivity.gotoPage(this, item, REQUEST_CODE_MODIFY_ADDRESS);
    }
    
    // 以下为页面数据处理实现
    //=======================================================================
    DeliveryAddressManager mAddressManager = (DeliveryAddressManager) ServiceProxyFactory.getBaseProxy().getProxy("delivery_address_manager");
    DeliveryAddressListAdapter mAdapter;
    
    /**
     * Flips the adapter flag and the title label together, then redraws, so each row holder shows
     * or hides its edit view and default marker.
     */
    private void switchEditMode(){
        if(this.isEditMode()){
            this.mAdapter.setEditMode(false);
            this.mTitleRightTv.setText("管理");
        }else{
            this.mAdapter.setEditMode(true);
            this.mTitleRightTv.setText("完成");
        }
        this.mAdapter.notifyDataSetChanged();
    }
    
    private boolean isEditMode(){
        return this.mAdapter.isEditMode();
    }
    
    /**
     * Puts the loading view into its loading state, then fetches asynchronously; the reply goes to
     * mOnGetDeliveryAddressListDataReceivedListener.
     */
    private void requestData(){
        this.mDataLoadingView.dataLoading();
        GetDeliveryAddressListHelper helper = new GetDeliveryAddressListHelper();
        helper.setListener(this.mOnGetDeliveryAddressListDataReceivedListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestGetDeliveryAddressListHelper", helper);
    }
    
    /**
     * Address tapped for the latest default change; the modify callback marks it as the new
     * default on success.
     */
    AddressItem mSelectedAddressItem;
    private void requestModifyDefaultAddress(AddressItem addressItem){
        this.showProgressDialog();
        this.mSelectedAddressItem = addressItem;
        
        WbMsgModifyDefaultDeliveryAddressReq req = new WbMsgModifyDefaultDeliveryAddressReq();
        // Only the address id is sent in the request.
        req.id = addressItem.id;
        
        ModifyDefaultDeliveryAddressHelper helper = new ModifyDefaultDeliveryAddressHelper(req);
        helper.setListener(this.mOnModifyDefaultAddressDataReceivedListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestModifyDefaultDeliveryAddressHelper", helper);
    }
    
    // 以下为OnDataReceivedListener实现
    //=======================================================================
    private OnDataReceivedListener mOnGetDeliveryAddressListDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int cmdId, int reqId, final Object... data) {
            // Results that arrive after the activity has started finishing are dropped without
            // touching any view.
            if(isFinishing()){return;}
            
            // Success means cmdId 0 with non-null data, and data[0] must then be the address list.
            // Any other reply switches the loading view to its no-content state.
            if(cmdId == 0 && data != null){
                final List<AddressItem> addressList = (List<AddressItem>) data[0];
                // The list is stored in the manager, which initView reads when this page opens.
                DeliveryAddressListActivity.this.mAddressManager.setAddressList(addressList);
                
                // The adapter receives the same list reference and redraws on the UI thread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        DeliveryAddressListActivity.this.mAdapter.setItems(addressList);
                        DeliveryAddressListActivity.this.mAdapter.notifyDataSetChanged();
                        DeliveryAddressListActivity.this.mDataLoadingView.dataLoadSuccess();
                    }
                });
            }else{
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        DeliveryAddressListActivity.this.mDataLoadingView.noContentView();
                    }
                });
            }
        }
    };
    

    private OnDataReceivedListener mOnModifyDefaultAddressDataReceivedListener = new OnDataReceivedListener() {

        @Override public void onDataReceived(final int cmdId, int reqId, final Object... data) {
            if(isFinishing()){return;}
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    DeliveryAddressListActivity.this.dimissProgressDialog();
                    // On success every row is cleared, and then the tapped address is set checked
                    // with flag 1. With three rows and the second one tapped, rows one and three
                    // end up unchecked and only row two shows the default marker. The change is
                    // made locally, with no reload.
                    if(cmdId == 0){
                        for(int i = 0; i < mAdapter.getCount(); i++){
                            AddressItem item = mAdapter.getItem(i);
                            item.checked = false;
                            item.flag = 0;
                        }
                        mSelectedAddressItem.checked = true;
                        mSelectedAddressItem.flag = 1;
                        DeliveryAddressListActivity.this.mAdapter.notifyDataSetChanged();
                    }else{
                        // On failure the rows keep their previous default and a toast reports the
                        // error.
                        UiUtils.showToast(DeliveryAddressListActivity.this, "修改默认地址失败");
                    }
                }
            });
        }
    };
}
