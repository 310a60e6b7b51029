/*
 * Long-lived listener that a channel receives in csdkInit and later calls with login, payment,
 * auth and logout outcomes.
 */
package com.lanritra.basicprj.callback;

import com.lanritra.basicprj.bean.CsdkLoginBean;

/**
 * 聚合SDK 的总回调，由聚合层实现并在 csdkInit 时传入渠道
 */
public interface CallBackAll {
    void loginSuccess(CsdkLoginBean loginBean);

    void paySuccess(String msg);

    void payFail(int code, String msg);

    void authSuccess();

    void authFail(int code, String msg);

    void logoutSuccess();
}
