/*
 * Stand-in for the login/pay SDK that MainAgent uses (the real SDK cannot be had here): a plain
 * sign-in and billing stand-in with only the members MainAgent calls.
 */
package com.oding.gamesdk.callback;

import com.oding.gamesdk.model.params.OUniUserInfo;

public interface OUniLoginCallBack {
    void onLoginCanceled();
    void onLoginFailed();
    void onLoginSuccess(OUniUserInfo userInfo);
}
