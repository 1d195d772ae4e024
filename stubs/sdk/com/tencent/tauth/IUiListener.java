/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (Tencent open SDK, not served by any
 * registry): how a QQ share tells the app its outcome.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
