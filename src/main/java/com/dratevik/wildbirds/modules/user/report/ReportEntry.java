/*
 * A dialog anchored to the bottom of the screen, with no title, that lets the user report another
 * user for one of several fixed reasons. The caller calls report() with both names, which stores
 * them in fields and shows the dialog. Each reason view routes through onClick, which sends an
 * async report request built from the stored names and that view's reason string, then dismisses.
 * show() widens the window to full screen width after it is displayed.
 */
package com.dratevik.wildbirds.modules.user.report;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.report.ReportHelper;
import com.dratevik.wildbirds.modules.common.api.user.report.WbMsgReportReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 举报对话框
 */
public class ReportEntry extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String mUserName;
    private String mClaimUserName;

	public ReportEntry(Context context) {
		super(context);
		mContext = context;

		Window win = this.getWindow();
		// requestFeature must run before setContentView; Android rejects feature requests once
		// content has been added.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cw);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.fP);
		win.setBackgroundDrawableResource(R.color.cK);
		initView();
	}

	@Override
	public void show() {
		super.show();
		Window win = getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copies the current attributes so only the size and margins below change, then writes
		// them back after super.show() has created the window.
		params.copyFrom(win.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.horizontalMargin = 0;
		params.verticalMargin = 0;
		win.setAttributes(params);
	}

	private void initView() {
		findViewById(R.id.lD).setOnClickListener(this);
        findViewById(R.id.lz).setOnClickListener(this);
        findViewById(R.id.lB).setOnClickListener(this);
        findViewById(R.id.lC).setOnClickListener(this);
        // This fifth view has no case in onClick, so tapping it only dismisses the dialog.
        findViewById(R.id.lA).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.lD:
				requestReport(mUserName, mClaimUserName, "色情");
				break;
            case R.id.lz:
                requestReport(mUserName, mClaimUserName, "广告");
				break;
            case R.id.lB:
                requestReport(mUserName, mClaimUserName, "恶意灌水");
				break;
            case R.id.lC:
                requestReport(mUserName, mClaimUserName, "人身攻击");
				break;
			default:
				break;
		}

		// Runs for every click, including views that send no request.
		dismiss();
	}

	/**
	 * 举报
	 * @param userName 举报人
	 * @param clickUser 被举报人
	 */
    public void report(String userName, String clickUser) {
        // With a blank name the dialog is not shown, and the fields keep whatever names an earlier
        // call stored.
        if (StringUtil.isBlank(userName) || StringUtil.isBlank(clickUser)) {
            return;
        }

        mUserName = userName;
        mClaimUserName = clickUser;
        show();
    }

	/**
	 * 举报请求
	 * @param userName 举报人
	 * @param clickUser 被举报人
     * @param reason 举报理由
	 */
	private void requestReport(String userName, String clickUser, String reason) {
		if (StringUtil.isBlank(userName) || StringUtil.isBlank(clickUser)) {
			return;
		}

		WbMsgReportReq request = new WbMsgReportReq();
		request.userName = userName;
		request.claimUserName = clickUser;
        request.reason = reason;
		ReportHelper helper = new ReportHelper(request);
		new ApiHandler().sendAsync("requestReport", helper);
        // The success toast appears as soon as the request is handed to sendAsync, before any
        // server reply.
        UiUtils.showToast(mContext, "举报成功", UiUtils.TOAST_SUCCESS);
	}
}
