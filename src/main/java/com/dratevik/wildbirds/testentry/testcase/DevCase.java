/*
 * Environment settings panel for the test entry. The tester can pick one of four server
 * environments or toggle API encryption, and each choice is written to AppConfig. After any
 * change, the panel exits all pages and kills the process, so the app has to be started again.
 * Only init does work; the lifecycle callbacks are empty.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratevik.android.testentry.ITestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.app.WBActivityManager;

@UITestCase(title="环境设置", enabled = true)
public class DevCase implements View.OnClickListener, ITestCase {
	private View rootView;
	private TextView channelText;
	ToggleButton envToggle;

	@Override
	public String getName() {
		return "环境设置";
	}

	@Override
	public void init(Context context) {
		// The views are created here, so getCaseView returns null until init has run.
		rootView = View.inflate(context, R.layout.dl, null);
		channelText = (TextView) rootView.findViewById(R.id.oq);
		envToggle = (ToggleButton)rootView.findViewById(R.id.op);
		rootView.findViewById(R.id.or).setOnClickListener(this);
		rootView.findViewById(R.id.os).setOnClickListener(this);
		rootView.findViewById(R.id.ot).setOnClickListener(this);
		rootView.findViewById(R.id.ou).setOnClickListener(this);

		// The toggle is set from the stored encryption flag before its listener is attached. This
		// initial setChecked therefore does not trigger a restart.
		envToggle.setChecked(AppConfig.isApiEncrypt());
		envToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig.setApiEncrypt(isChecked);
				envToggle.setChecked(isChecked);
                // Any change to the toggle saves the flag and then kills the process straight
                // away.
                restartApp();
			}
		});
		refreshChannelText();
	}

    private void refreshChannelText() {
        String channel = "  channel: " + WBApplication.getAppContext().getString(R.string.Q);
		// Env codes 1 to 4 map to the four labels. Any other value matches no case and leaves the
		// previous text in place.
		switch (AppConfig.getEnv()) {
		case 1:
			channelText.setText("当前环境：线上" + channel);
			break;
		case 2:
			channelText.setText("当前环境：预发" + channel);
			break;
		case 3:
			channelText.setText("当前环境：测试环境1" + channel);
			break;
		case 4:
			channelText.setText("当前环境：测试环境2" + channel);
			break;
		}
    }

	@Override
	public View getCaseView() {
		return rootView;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResultDelegate(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onClick(View v) {
		// Each of the four buttons stores its env code, 1 to 4. Any other view id changes nothing,
		// but the handler still goes on to refresh and restart.
		switch (v.getId()) {
		case R.id.or:
			AppConfig.setEnv(1);
			break;
		case R.id.os:
			AppConfig.setEnv(2);
			break;
		case R.id.ot:
			AppConfig.setEnv(3);
			break;
		case R.id.ou:
			AppConfig.setEnv(4);
			break;
		default:
			break;
		}
        refreshChannelText();

        restartApp();
	}

	/**
	 * Closes the tracked pages first, then kills the current process by its own pid.
	 */
	final void restartApp(){
        //退出所有页面
        WBActivityManager.exitApp();
        //直接杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
	}
}
