/*
 * Shows the save outcome on the UI thread: resultCode 0 toasts success and finishes the activity,
 * any other code toasts a retry message and keeps the page open for another attempt.
 */
package com.dratevik.wildbirds.modules.user.info;


import com.dratevik.wildbirds.utils.UiUtils;

/** 在ui线程执行的结果返回处理 */
class FillAddressResultRunnable implements Runnable {

    final FillAddressDataListener listener;

    final int resultCode;

    FillAddressResultRunnable(FillAddressDataListener listener, int resultCode) {
        this.listener = listener;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            UiUtils.showToast(listener.activity, "保存成功");
            listener.activity.finish();
        } else {
            UiUtils.showToast(listener.activity, "保存失败，请稍后重试");
        }
    }

}
