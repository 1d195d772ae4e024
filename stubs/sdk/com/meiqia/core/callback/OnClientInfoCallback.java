/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.callback.OnClientInfoCallback (customer chat
 * service, not served by any registry), with the member names the app calls: a() on success,
 * a(int code, String message) on failure.
 */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
    void a();

    void a(int code, String message);
}
