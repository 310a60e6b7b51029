/*
 * Stand-in, not the real channel SDK: a plain sign-in and billing stand-in. init answers code 1,
 * login signs in a new session (code 4 with a fresh token and numeric user id), pay answers
 * unpaid (code 11) unless a test's own setPaid(true) call says paid (code 10), logout calls
 * onLogout and exitSDK calls onGameExit. Orders and submitted role data are kept for a run or a
 * test to read.
 */
package com.hyup.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.hyup.sdk.PayParams;
import com.hyup.sdk.UserExtraData;
import com.hyup.sdk.verify.UToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HYUPPlatform {
    private static final String TAG = "HYUPPlatform";
    private static HYUPPlatform instance;

    private final SecureRandom random = new SecureRandom();
    private HYUPInitListener listener;
    private boolean paid;

    /** Each order that pay received, in order. */
    public final List<PayParams> orders = new ArrayList<>();
    /** Each role data that submitExtraData received, in order. */
    public final List<UserExtraData> submitted = new ArrayList<>();

    public static synchronized HYUPPlatform getInstance() {
        if (instance == null) {
            instance = new HYUPPlatform();
        }
        return instance;
    }

    public void init(Activity activity, HYUPInitListener listener) {
        this.listener = listener;
        listener.onInitResult(1, "初始化成功");
    }

    public void login(Activity activity) {
        UToken token = new UToken(UUID.randomUUID().toString(), 100000L + random.nextInt(900000));
        Log.d(TAG, "登录成功 userID:" + token.getUserID());
        listener.onLoginResult(4, token);
    }

    public void logout() {
        Log.d(TAG, "登出");
        listener.onLogout();
    }

    public void pay(Activity activity, PayParams params) {
        orders.add(params);
        Log.d(TAG, "支付 orderID:" + params.getOrderID() + " price:" + params.getPrice() + " paid:" + paid);
        listener.onPayResult(paid ? 10 : 11, params.getOrderID());
    }

    /** Billing answers unpaid until a test's own call sets it paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void submitExtraData(UserExtraData data) {
        submitted.add(data);
        Log.d(TAG, "上报角色数据 dataType:" + data.getDataType());
    }

    public void exitSDK(HYUPExitListener exitListener) {
        Log.d(TAG, "退出游戏");
        exitListener.onGameExit();
    }
}
