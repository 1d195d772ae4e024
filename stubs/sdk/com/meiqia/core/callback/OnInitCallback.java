/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.callback.OnInitCallback (customer chat service, not
 * served by any registry), with the member names the app calls: a(String clientId) on success,
 * a(int code, String message) on failure.
 */
package com.meiqia.core.callback;

public interface OnInitCallback {
    void a(String clientId);

    void a(int code, String message);
}
