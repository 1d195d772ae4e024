/*
 * Base class for one API request, feeding HttpConnector through the IApiHelper contract.
 * Subclasses supply the path, method name and parameter string; getUrl builds that string, keeps
 * it as the request body and returns the signed URL, and getBody then encodes the same string,
 * encrypted or as UTF-8 depending on AppConfig. Because the body is only set inside getUrl, getUrl
 * must be called before getBody. The result listener is held weakly.
 */
package com.dratevik.wildbirds.app.base;

import com.dratevik.android.WBSecurity;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.core.connector.HttpConnector;
import com.dratevik.wildbirds.core.connector.IApiHelper;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiUtils;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.WBLog;

import java.lang.ref.WeakReference;

public abstract class BaseBusiness implements IApiHelper {

    public static final int PAGE_SIZE = 20;

    public HttpConnector connector = new HttpConnector(WBApplication.getAppContext());

    private WeakReference<OnDataReceivedListener> listenerRef;
    protected String requestBody;

    protected abstract String getApiPath();

    protected abstract String getMethodName();

    @Override
    public String getUrl() {
        // Side effect: this is the only place requestBody is assigned, so getBody relies on it.
        requestBody = buildParams();
        return WBApiUtils.signUrl(AppConfig.getApiBaseUrl(), requestBody);
    }

    @Override
    public byte[] getBody() {
        byte[] ret = null;
        try {
            if (AppConfig.isApiEncrypt()) {
                ret = WBSecurity.encrypt(requestBody);
            } else {
                // If getUrl was never called, requestBody is null, the call throws, and the catch
                // below logs it and returns null.
                ret = requestBody.getBytes("utf-8");
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }

        return ret;
    }

    protected abstract String buildParams();

    public WBListDataLogic.IListLogic.ListResponse getDefaultResponse() {
        return WBListDataLogic.IListLogic.ListResponse.EMPTY;
    }

    public void setListener(OnDataReceivedListener l) {
        // Held weakly, so the caller must keep its own strong reference or getListener will start
        // returning null.
        listenerRef = new WeakReference<OnDataReceivedListener>(l);
    }

    public OnDataReceivedListener getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }

        return null;
    }


}
