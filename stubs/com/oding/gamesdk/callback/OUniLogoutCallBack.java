/*
 * Stand-in for the login/pay SDK that MainAgent uses (the real SDK cannot be had here): a plain
 * sign-in and billing stand-in with only the members MainAgent calls.
 */
package com.oding.gamesdk.callback;

public interface OUniLogoutCallBack {
    void onLogoutSuccess();
    void onLogoutFail();
    void onSwitch();
}
