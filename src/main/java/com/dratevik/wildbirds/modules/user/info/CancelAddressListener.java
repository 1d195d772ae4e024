/*
 * Handles the negative button of the address edit dialog by dismissing it, leaving the address
 * text view unchanged so whatever was typed is discarded.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.view.View;

import com.dratevik.wildbirds.ui.widget.CustomEditDialog;

class CancelAddressListener implements View.OnClickListener {

    final FillAddressActivity activity;

    final CustomEditDialog dialog;

    CancelAddressListener(FillAddressActivity fillAddressActivity, CustomEditDialog customEditDialog) {
        activity = fillAddressActivity;
        dialog = customEditDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
