/*
 * Shows another user's profile page. It hosts a UserContentController that loads and displays that
 * user's content. The page needs a logged-in viewer. If there is none, it opens LoginActivity, and
 * a login broadcast later either starts the load or closes the page when login is cancelled. Item
 * clicks arrive as message 1001, which logs a statistics event and opens the item's detail page. A
 * report action is offered when the profile belongs to someone else.
 */
package com.dratevik.wildbirds.modules.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.LoginActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.report.ReportEntry;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 个人信息页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 用户名称
	 */
	private String mUserName;
	
	/**
	 * 别名
	 */
	private String mNickName;
	
	UserContentController mController;
	
	private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance().getService("user_info");
	
	/**
	 * Does nothing unless both the user name and the nickname are non-empty.
	 */
	public static void gotoPage(Context context, String userName, String nickName){
		if(!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(nickName)){
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("nick_name", nickName);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected String getPageName() {
		return "Page_Page";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv);
		mUserName = getIntent().getStringExtra("user_name");
		mNickName = getIntent().getStringExtra("nick_name");
		// A missing user name ends the page before the receiver or controller exist, so
		// mController stays null.
		if(StringUtil.isEmpty(mUserName)){
			finish();
			return ;
		}
		// Registered before the login check, so the result of the login screen opened below
		// reaches this page.
		WBBroadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("action_login"));
		mController = new UserContentController(this, mUserName);
		mController.setParentController(this);
		mController.setStatPage(getPageName());
		initTitlebar();
		initView();
		// When not logged in, loading waits until the receiver sees "login_success".
		if(!mUserInfoManager.isLoggedIn()){
			Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			mController.startLoad();
		}
	}
	
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive while the page is closing or before the controller exists, and
			// both cases are ignored.
			if (isFinishing()) {
				return;
			}
			if (mController == null) {
				return;
			}
			if ("login_success".equals(intent
					.getStringExtra("action"))) {
				mController.startLoad();
			} else {
				// Any other login result closes the profile page only when it reports a cancel. A
				// result without the flag leaves the page open.
				boolean isCancel = intent.getBooleanExtra(
						"isCancel", false);
				if (isCancel) {
					finish();
				}
			}
		}
	};
	
	private void initTitlebar(){
		TextView titleText = (TextView) findViewById(R.id.ep);
		if(!StringUtil.isEmpty(mNickName)){
			titleText.setText(StringUtil.formatDisplayText(mNickName));
		}else{
			titleText.setText("个人主页");
		}
		findViewById(R.id.ej).setVisibility(View.VISIBLE);
		findViewById(R.id.ej).setOnClickListener(this);
		
		// The report link appears only when the viewed user differs from the logged-in user, so
		// users cannot report themselves.
		if(!mUserName.equals(mUserInfoManager.getUserName())){
			TextView moreText = (TextView) findViewById(R.id.en);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText("举报");
			moreText.setOnClickListener(this);
		}
	}
	
	private void initView(){
		ViewGroup contentContainer = (ViewGroup) findViewById(R.id.lc);
		contentContainer.addView(mController.getContentView());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WBBroadcastManager.unregisterReceiver(mLoginReceiver);
		// Null when onCreate returned early because the user name was empty.
		if(mController != null){
			mController.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ej:
			processMessage(101);
			break;
		case R.id.en:
			StaUtils.onEvent(getPageName(), "claim");
			report();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean processMessageDelegate(int what, Object... params) {
		boolean consumed = true;
		switch(what){
		case 1001:
			try {
				if(params == null){
					
				}else{
					// Params are expected to be the item, its line and its column. A wrong type or
					// a short array throws and is logged by the catch below.
					GoodsItem item = (GoodsItem) params[0];
					int line = (Integer) params[1];
					int columnIndex = (Integer) params[2];
					int index = line*2+columnIndex;
					//上报item点击数据
					Map<String, String> data = new HashMap<String, String>();
					data.put("index", String.valueOf(index));
					data.put("isUgc", String.valueOf(item.isUgc));
					data.put("type", String.valueOf(item.type));
					data.put("typeId", String.valueOf(item.typeId));
					data.put("title", item.title);
					StaUtils.onEvent(getPageName(),"itemClick", data);
					DetailActivity.gotoDetail(this, item);
				}
				
			} catch (Throwable e) {
				WBLog.logException(e);
			}
			break;
		default:
			// Any message other than 1001 goes to the base class, which decides whether it was
			// consumed.
			consumed = super.processMessageDelegate(what, params);
			break;
		}
		return consumed;
	}
	
	private void report() {
		if(!StringUtil.isEmpty(mUserName)){
			// Reporting is refused with a toast when offline.
			if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
				UiUtils.showToast(this, R.string.cp);
				return;
			}
			
			ReportEntry entry = new ReportEntry(this);
			// Sends the logged-in user as the reporter and the viewed user as the one reported.
			entry.report(mUserInfoManager.getUserName(), mUserName);
		}
	}

}
