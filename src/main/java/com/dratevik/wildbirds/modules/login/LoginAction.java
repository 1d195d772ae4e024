/*
 * Holds the extra key and its three string values that login broadcasts use to report the outcome.
 */
package com.dratevik.wildbirds.modules.login;

public interface LoginAction {
    public static final String ACTION_KEY = "action";

    public static final String ACTION_LOGIN_SUCCESS = "login_success";
    public static final String ACTION_LOGIN_FAILED = "login_failed";
    public static final String ACTION_LOGOUT = "logout";
}
