/*
 * Stand-in for the login/pay SDK that MainAgent uses (the real SDK cannot be had here): a plain
 * sign-in and billing stand-in with only the members MainAgent calls.
 */
package com.oding.gamesdk.callback;

public interface OUniPayCallBack {
    void onPayChecking();
    void onPayCancel();
    void onPaySuccess();
    void onPayFailed();
}
