/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.callback.OnClientInfoCallback (customer chat
 * service, not served by any registry), with the member names the app calls: onSuccess() on
 * success, onFailure(int code, String message) on failure.
 */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
