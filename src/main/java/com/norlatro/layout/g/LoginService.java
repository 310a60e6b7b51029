/*
 * Runs account logins against the account server and shows the user-agreement prompt. Both login
 * methods build form parameters and go through login. login posts them on a new thread and uses a
 * Handler to bring the response back to the main thread. onLoginResult then parses it, and on
 * success stores the user in SessionCache and LocalUserStore. A password login passes its password
 * on to be saved. A token login passes null, so saveUser keeps any stored password.
 */
package com.norlatro.layout.g;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.d.LocalUserStore;
import com.norlatro.layout.d.SessionCache;
import com.norlatro.layout.dialog.NormalDialog;
import com.raldanor.log.Logger;
import com.raldanor.net28.PuddingException;
import com.raldanor.net28.http.HttpToolkit;
import com.raldanor.net28.http.NameValuePair;
import com.raldanor.resloader.ReflectResource;
import com.raldanor.toast.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录相关的网络请求和用户协议弹窗
 */

public class LoginService {

    /**
     * 弹出用户协议，同意回调 1，拒绝回调 0
     */
    public void showUserProtocol(Activity activity, String userName, final ActionCallBack callBack) {
        // The one-slot array lets the anonymous listeners reach the dialog, which does not exist
        // yet when they are created; a captured local variable could not be assigned afterwards.
        final NormalDialog[] dialog = new NormalDialog[1];
        dialog[0] = new NormalDialog(activity, "用户协议", "账号 " + userName + " 登录前请阅读并同意《用户协议》和《隐私政策》", "拒绝", "同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                callBack.onActionResult(0, null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                callBack.onActionResult(1, null);
            }
        });
        dialog[0].show();
    }

    /**
     * 用保存的 token 登录
     */
    public void loginByToken(Activity activity, String accessToken, String refreshToken, String userName, String account, String loginType) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("access_token", accessToken));
        params.add(new NameValuePair("refresh_token", refreshToken));
        params.add(new NameValuePair("user_name", userName));
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("login_type", loginType));
        // Passes null as the password, so the later save keeps whatever password is already stored
        // for this account.
        login(activity, "/user/token_login", params, null);
    }

    /**
     * 用账号密码登录
     */
    public void loginByAccount(Context context, String account, String password) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("password", password));
        // The password is passed along so that saveUser stores it for this account.
        login(context, "/user/login", params, password);
    }

    /**
     * 在子线程请求账号服务器，回到主线程后把返回的用户设为当前用户并保存到本地
     */
    private void login(final Context context, String path, final List<NameValuePair> params, final String password) {
        // The base url comes from a string resource looked up by name, with path appended, as in
        // base + "/user/login".
        final String url = ReflectResource.getInstance(context, false).getString("mixsdk_account_server") + path;
        // The Handler is bound to the main looper, so the result is processed on the UI thread,
        // where the failure toast is shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // This is a blocking network call, which is why it runs off the main thread.
                    body = HttpToolkit.doPost(url, params);
                } catch (PuddingException e) {
                    // A request failure becomes a null body. Parsing null then throws inside
                    // onLoginResult and ends in the same failure toast.
                    body = null;
                }
                // Copied into a final local so that the inner Runnable can capture it.
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(context, result, password);
                    }
                });
            }
        }).start();
    }

    private void onLoginResult(Context context, String result, String password) {
        UserInfo userInfo = null;
        try {
            JSONObject json = new JSONObject(result);
            // Success only when ret is 0. A missing ret defaults to 1 and counts as failure.
            if (json.optInt("ret", 1) == 0) {
                // HttpToolkit maps the data object onto UserInfo. A missing data key throws and is
                // caught below.
                userInfo = (UserInfo) HttpToolkit.dataSwitch(json.getJSONObject("data").toString(), UserInfo.class);
            }
        } catch (Exception e) {
            // A parse error is logged and leaves userInfo null.
            Logger.e(e);
        }
        // A network failure, a parse error and a non-zero ret all end here, with one toast and
        // nothing saved.
        if (userInfo == null) {
            ToastUtils.show("(MixSDK)登录失败");
            return;
        }
        SessionCache.setCurrentUser(userInfo);
        // The refresh token is also kept on its own in SessionCache.
        SessionCache.setRefreshToken(userInfo.getRefreshToken());
        // A new helper is opened for each login and closed right after the save.
        LocalUserStore localUserStore = new LocalUserStore(context);
        localUserStore.saveUser(userInfo, password);
        localUserStore.close();
    }
}
