/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.callback.OnInitCallback (customer chat service, not
 * served by any registry), with the member names the app calls: onSuccess(String clientId) on
 * success, onFailure(int code, String message) on failure.
 */
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
