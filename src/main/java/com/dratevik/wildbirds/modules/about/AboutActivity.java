/*
 * Shows the about screen: a title bar with a control made visible there, the app version appended
 * to a string resource, and a row that opens the bundled service terms in the in-app web view. The
 * activity is the single click listener for both controls and tells them apart by view id. A tap
 * on the terms row is recorded through StaUtils before the page opens.
 */
package com.dratevik.wildbirds.modules.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected String getPageName() {
		// This name is also the tracking key passed to StaUtils in onClick.
		return "Page_About";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.D);
		
		initTitlebar();
		
		findViewById(R.id.g).setOnClickListener(this);
		TextView versionTv = (TextView)findViewById(R.id.h);
		versionTv.setText(getResources().getString(R.string.G) + " " + Utils.getVersionName());
	}
	
	private void initTitlebar() {
		((TextView)findViewById(R.id.gy)).setText("关于");
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		
		findViewById(R.id.gm).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.g:
			StaUtils.trackPageEvent(getPageName(), "service");
			serviceProtocol();
			break;
		case R.id.gm:
			// Hands message code 101 to BaseActivity's processMessage.
			processMessage(101);
			break;
		default:
			break;
		}
	}
	
	private void serviceProtocol() {
		// Loads the service page from the app's assets folder, not over the network.
		WBWebviewActivity.gotoPage(this, "file:///android_asset/service.html");
	}
}
