/*
 * Abstract contract that each channel adapter implements. The aggregation layer calls these
 * methods, and the adapter passes them on to its own SDK. The lifecycle hooks take the same
 * arguments as the Application and Activity callbacks they are named after. csdkInit hands over
 * the CallBackAll that later receives login, pay and logout outcomes, while each ActionCallBack
 * argument reports the result of that single request. The class holds no state, so any shared
 * value lives in the subclass.
 */
package com.lanritra.basicprj.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;

import org.json.JSONObject;

/**
 * 聚合SDK 接口类，每个渠道 SDK 继承并实现
 */
public abstract class CsdkViewInf {
    public abstract void csdkAppOnCreate(Application application);

    public abstract void csdkCloseFloatView(Activity activity);

    /**
     * This and the next three methods take results delivered from outside the adapter, each with
     * an integer error code whose meaning is left to the implementation.
     */
    public abstract void authWechatRestlt(String ret, String code, int errCode);

    public abstract void loginWechatRestlt(String ret, String code, int errCode);

    public abstract void wechatShareResult(int errCode);

    public abstract void payResultFromWechat(int errCode);

    /**
     * Returns a JSONObject instead of void, so an implementation may return the given object
     * changed or a new one. Callers use the returned value.
     */
    public abstract JSONObject setChannelParams(JSONObject channelParams);

    public abstract void csdkExit(Activity activity, ActionCallBack actionCallBack);

    public abstract void csdkExitFinish(Activity activity);

    /**
     * Init is the only method that receives the CallBackAll; other methods report through their
     * own ActionCallBack argument.
     */
    public abstract void csdkInit(Activity activity, CallBackAll callBackAll);

    public abstract void csdkLogin(Activity activity, ActionCallBack actionCallBack);

    public abstract void csdkLogout(Activity activity, ActionCallBack actionCallBack);

    public abstract void csdkOnActivityResult(Activity activity, int reqCode, int resultCode, Intent data);

    public abstract void csdkOnAppAttachBaseContext(Application application, Context context);

    public abstract void csdkOnAppConfigurationChanged(Application application, Configuration newConfig);

    public abstract void csdkOnBackPressed(Activity activity);

    public abstract void csdkOnConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void csdkOnDestroy(Activity activity);

    public abstract void csdkOnNewIntent(Activity activity, Intent intent);

    public abstract void csdkOnPause(Activity activity);

    public abstract void csdkOnRequestPermissionsResult(Activity activity, int reqCode, String[] permissions, int[] grantResults);

    public abstract void csdkOnRestart(Activity activity);

    public abstract void csdkOnResume(Activity activity);

    public abstract void csdkOnStart(Activity activity);

    public abstract void csdkOnStop(Activity activity);

    /**
     * Pairs the client-side order with the order id the server returned for it, so both are
     * available when the channel payment starts.
     */
    public abstract void csdkPay(Activity activity, PayOrderInfoBean payOrderInfo, DeepCreateResponse orderDeepUpload, ActionCallBack actionCallBack);

    public abstract void csdkShowFloatView(Activity activity);

    public abstract void csdkSwitchAccount(Activity activity, ActionCallBack actionCallBack);

    public abstract void csdkUpRoleMsg(Activity activity, RoleInfoBean roleInfoBean, ActionCallBack actionCallBack);

    /**
     * The implementation supplies these app id and key values; this class stores neither.
     */
    public abstract String getWXAppId();

    public abstract String getWXAppKey();
}
