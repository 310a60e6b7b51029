/*
 * Stand-in for the login/pay SDK that MainAgent uses (the real SDK cannot be had here): a plain
 * sign-in and billing stand-in with only the members MainAgent calls. Login answers a new user
 * and token once auth has run; pay answers unpaid (onPayFailed) unless a test's own call sets
 * `paid`; logout calls the registered listener; exit asks in a dialog and calls back onExit.
 */
package com.oding.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.oding.gamesdk.callback.OUniAuthCallBack;
import com.oding.gamesdk.callback.OUniExitCallBack;
import com.oding.gamesdk.callback.OUniLoginCallBack;
import com.oding.gamesdk.callback.OUniLogoutCallBack;
import com.oding.gamesdk.callback.OUniPayCallBack;
import com.oding.gamesdk.model.params.OUniPayParams;
import com.oding.gamesdk.model.params.OUniRoleInfo;
import com.oding.gamesdk.model.params.OUniUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OUniApi {
    /** Billing answer: false (unpaid) unless a test sets it. */
    public static boolean paid;
    /** Lifecycle and event calls received, by name, in order. */
    public static final List<String> calls = new ArrayList<>();
    /** Each pay request received. */
    public static final List<String> orders = new ArrayList<>();
    /** Each role submitted, as "userName: role". */
    public static final List<String> roles = new ArrayList<>();

    private static boolean authed;
    private static OUniUserInfo user;
    private static OUniLogoutCallBack logoutCallBack;

    /** A new activity starts a new SDK session. */
    public static void onCreate(Activity activity) {
        calls.clear();
        orders.clear();
        roles.clear();
        paid = false;
        authed = false;
        user = null;
        logoutCallBack = null;
        calls.add("onCreate");
    }

    public static void auth(Activity activity, String params, OUniAuthCallBack callBack) {
        authed = activity != null;
        if (authed) {
            callBack.onAuthSuccess();
        } else {
            callBack.onAuthFailed();
        }
    }

    public static boolean isAuth() {
        return authed;
    }

    public static void login(Activity activity, OUniLoginCallBack callBack) {
        if (!authed) {
            callBack.onLoginFailed();
            return;
        }
        user = new OUniUserInfo("ouni_" + UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString());
        callBack.onLoginSuccess(user);
    }

    public static boolean isLogin() {
        return user != null;
    }

    public static String getUserName() {
        return user == null ? null : user.getUserName();
    }

    public static void registerLogoutCallBack(OUniLogoutCallBack callBack) {
        logoutCallBack = callBack;
    }

    public static void logoutAccount() {
        user = null;
        if (logoutCallBack != null) {
            logoutCallBack.onLogoutSuccess();
        }
    }

    public static void pay(Activity activity, OUniPayParams params, OUniPayCallBack callBack) {
        orders.add(params.toString());
        System.out.println("OUni 支付请求: " + params);
        if (paid) {
            callBack.onPaySuccess();
        } else {
            callBack.onPayFailed();
        }
    }

    public static void setUserGameRole(Activity activity, String userName, OUniRoleInfo roleInfo) {
        roles.add(userName + ": " + roleInfo);
    }

    public static void exit(Activity activity, final OUniExitCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onExit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        calls.add("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
    }

    public static void onBackPressed() {
        calls.add("onBackPressed");
    }
}
