/*
 * Sends the mobile dialog's text to FillAddressActivity.setMobile on the positive button and
 * dismisses only when it returns true, so a number failing StringUtil.isMobileNo keeps the dialog
 * open.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.view.View;

import com.dratevik.wildbirds.ui.widget.CustomEditDialog;

class ConfirmMobileListener implements View.OnClickListener {

    final FillAddressActivity activity;

    final CustomEditDialog dialog;

    ConfirmMobileListener(FillAddressActivity fillAddressActivity, CustomEditDialog customEditDialog) {
        activity = fillAddressActivity;
        dialog = customEditDialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.setMobile(dialog.getContent())) {
            dialog.dismiss();
        }
    }

}
