/*
 * Handles the address dialog's positive button by handing the typed text to
 * FillAddressActivity.setAddress; the dialog closes only when that returns true, so empty input
 * keeps it open.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.view.View;

import com.dratevik.wildbirds.ui.widget.CustomEditDialog;

class ConfirmAddressListener implements View.OnClickListener {

    final FillAddressActivity activity;

    final CustomEditDialog dialog;

    ConfirmAddressListener(FillAddressActivity fillAddressActivity, CustomEditDialog customEditDialog) {
        activity = fillAddressActivity;
        dialog = customEditDialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.setAddress(dialog.getContent())) {
            dialog.dismiss();
        }
    }

}
