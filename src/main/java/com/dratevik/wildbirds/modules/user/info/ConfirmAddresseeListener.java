/*
 * Handles the addressee dialog's positive button: the typed text goes to
 * FillAddressActivity.setAddressee, and the dialog is dismissed only on success, so an empty name
 * leaves it open with a toast.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.view.View;

import com.dratevik.wildbirds.ui.widget.CustomEditDialog;

class ConfirmAddresseeListener implements View.OnClickListener {

    final FillAddressActivity activity;

    final CustomEditDialog dialog;

    ConfirmAddresseeListener(FillAddressActivity fillAddressActivity, CustomEditDialog customEditDialog) {
        activity = fillAddressActivity;
        dialog = customEditDialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.setAddressee(dialog.getContent())) {
            dialog.dismiss();
        }
    }

}
