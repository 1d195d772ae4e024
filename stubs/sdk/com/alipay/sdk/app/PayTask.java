/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry; no Alipay
 * app on this machine). pay answers in Alipay's result format that the order was not paid because
 * the user cancelled (resultStatus 6001), never "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderInfo the signed order string made by the app's server
     * @param isShowPayLoading whether Alipay shows its loading screen
     * @return "resultStatus={...};memo={...};result={...}"
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
