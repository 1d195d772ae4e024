/*
 * Stand-in for the WeChat app behind the WeChat SDK's IWXAPI (old libammsdk, not served by any
 * registry; no WeChat app on this machine). sendReq takes the request over and answers it the way
 * WeChat does: it starts the app's own <package>.wxapi.WXEntryActivity (WXPayEntryActivity for pay)
 * with an intent whose handleIntent gives the answer to IWXAPIEventHandler.onResp. A share answers
 * success (ERR_OK); a sign-in answers that the user cancelled (ERR_USER_CANCEL, no code, so the app
 * never calls WeChat's servers); a pay answers unpaid, cancelled (ERR_USER_CANCEL, extData given
 * back).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

class WXApiStandIn implements IWXAPI {

    private static final String EXTRA_ANSWER = "_wxapi_standin_answer";

    /** Answers on their way to the app's entry activity, by the number the intent carries. */
    private static final Map<Integer, BaseResp> answers = new HashMap<Integer, BaseResp>();
    private static int nextAnswer = 1;

    private final Context context;
    private String appId;
    private boolean detached;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (detached) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public void unregisterApp() {
        appId = null;
    }

    @Override
    public void detach() {
        detached = true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ANSWER)) {
            return false;
        }
        BaseResp resp;
        synchronized (answers) {
            resp = answers.remove(intent.getIntExtra(EXTRA_ANSWER, 0));
        }
        if (resp == null) {
            return false;
        }
        handler.onResp(resp);
        return true;
    }

    /**
     * There is no WeChat screen to bring up.
     */
    @Override
    public boolean openWXApp() {
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return !detached;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return !detached;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (detached || appId == null || req == null) {
            return false;
        }
        BaseResp resp;
        String entry;
        if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            authResp.state = ((SendAuth.Req) req).state;
            resp = authResp;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            payResp.prepayId = ((PayReq) req).prepayId;
            payResp.extData = ((PayReq) req).extData;
            resp = payResp;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;

        int number;
        synchronized (answers) {
            number = nextAnswer++;
            answers.put(number, resp);
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + entry);
        intent.putExtra(EXTRA_ANSWER, number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
