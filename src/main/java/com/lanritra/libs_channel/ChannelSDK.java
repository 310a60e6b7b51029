/*
 * Adapts the aggregate SDK interface to the HYUP channel: most calls are forwarded to HYUPPlatform
 * or HYUPSDK, and channel results come back through the single HYUPInitListener registered in
 * csdkInit. That listener turns channel login, account-switch, pay, init and logout events into
 * calls on the CallBackAll given to csdkInit, so csdkInit must run before any login, pay or logout
 * result can reach the caller. The pay callback URL read from assets during init is the other
 * shared state, and it is attached to each pay request when it is non-empty. The WeChat and
 * float-view hooks do nothing.
 */
package com.lanritra.libs_channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.basicprj.inf.CsdkViewInf;
import com.lanritra.basicprj.utils.FileUtil;
import com.hyup.sdk.HYUPOrder;
import com.hyup.sdk.HYUPSDK;
import com.hyup.sdk.PayParams;
import com.hyup.sdk.ProductQueryResult;
import com.hyup.sdk.UserExtraData;
import com.hyup.sdk.platform.HYUPExitListener;
import com.hyup.sdk.platform.HYUPInitListener;
import com.hyup.sdk.platform.HYUPPlatform;
import com.hyup.sdk.verify.URealNameInfo;
import com.hyup.sdk.verify.UToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 渠道 SDK，实现聚合SDK 接口类
 */
public class ChannelSDK extends CsdkViewInf {
    private String TAG = "CSDK_Channel";//日志标签
    /**
     * Set only in csdkInit. The listener methods use the final parameter they capture rather than
     * this field.
     */
    private CallBackAll callBackAll;

    /**
     * Empty until csdkInit loads it from the assets config. If it stays empty, csdkPay leaves the
     * notify URL unset on the PayParams.
     */
    private String payCallBackUrl = "";
    @Override
    public void csdkAppOnCreate(Application application) {
        // Only logs the Application class name; no channel setup happens at application creation.
        Log.e(TAG, application.getClass().getName());
    }

    @Override
    public void csdkCloseFloatView(Activity activity) {

    }
    @Override
    public void authWechatRestlt(String ret, String code, int errCode) {

    }

    @Override
    public void loginWechatRestlt(String ret, String code, int errCode) {

    }

    @Override
    public void wechatShareResult(int errCode) {
    }

    @Override
    public void payResultFromWechat(int errCode) {

    }

    @Override
    public JSONObject setChannelParams(JSONObject channelParams) {
        // Returns the params unchanged, so this channel adds nothing to them.
        return channelParams;
    }

    @Override
    public void csdkExit(Activity activity, final ActionCallBack actionCallBack) {
        //退出接口
        Log.i(TAG, "csdkExit");
        // The caller hears back only when the channel invokes onGameExit, with result 5 and
        // "CONTINUE"; no other exit outcome is reported to actionCallBack.
        HYUPPlatform.getInstance().exitSDK(new HYUPExitListener() {
            @Override
            public void onGameExit() {
                actionCallBack.onActionResult(5, "CONTINUE");

            }
        });
    }
    @Override
    public void csdkExitFinish(Activity activity) {

    }

    @Override
    public void csdkInit(final Activity activity, final CallBackAll callBackAll) {
        this.callBackAll = callBackAll;
        // Read before the platform init so the URL is ready for any later csdkPay call.
        payCallBackUrl = FileUtil.getStrConfigFassets(activity,"PAY_CALLBACK_URL");
        System.out.println("payCallBackUrl==="+payCallBackUrl);
        // This listener is the only route by which channel login, pay, init and logout results
        // reach callBackAll; the login, pay and logout methods below never call their own
        // ActionCallBack.
        HYUPPlatform.getInstance().init(activity, new HYUPInitListener() {

            @Override
            public void onLoginResult(int code, UToken userLoginInfo) {
                // Only codes 4 and 5 are handled, and 5 just logs, so the caller gets no failure
                // callback; any other code is ignored.
                switch (code) {
                    case 4: //处理登陆成功流程
                        CsdkLoginBean loginInfo = new CsdkLoginBean();
                        loginInfo.setToken(userLoginInfo.getToken());
                        // The numeric user ID is turned into a string by concatenation and used as
                        // both openId and userId, e.g. ID 12345 becomes "12345" in both fields.
                        loginInfo.setOpenId(""+userLoginInfo.getUserID());
                        loginInfo.setUserId(""+userLoginInfo.getUserID());
                        callBackAll.loginSuccess(loginInfo);
                        break;
                    case 5: //处理登陆失败流程
                        Log.d(" HYUPSDK", "login failed from sdk.");
                        break;
                }

            }

            @Override
            public void onSwitchAccount(UToken newToken) {
                // The new account is reported through loginSuccess, so callers handle a switch
                // exactly like a fresh login.
                CsdkLoginBean loginInfo = new CsdkLoginBean();
                loginInfo.setToken(newToken.getToken());
                loginInfo.setOpenId(""+newToken.getUserID());
                loginInfo.setUserId(""+newToken.getUserID());
                //切换账号后再次通知登录成功
                callBackAll.loginSuccess(loginInfo);

            }

            @Override
            public void onPayResult(int code, String orderID)  {
                Log.d(" HYUPSDK", "pay result. code:" + code + ";orderID:" + orderID);
                // Code 10 maps to paySuccess and 11 to payFail with a fixed code 0; any other code
                // is only logged above.
                switch(code){
                    case 10: //处理充值成功流程
                        callBackAll.paySuccess("支付成功");
                        break;
                    case 11: //处理充值失败流程
                        callBackAll.payFail(0,"支付失败");
                        break;
                }
            }
            @Override
            public void onSinglePayResult(int i, HYUPOrder hyupOrder) {

            }

            @Override
            public void onInitResult(int code, String msg) {
                Log.d(" HYUPSDK", "init result.code:" + code + ";msg:" +msg);
                // Code 1 reports authSuccess; code 2 passes the channel's own code and message to
                // authFail; any other code is dropped.
                switch (code) {
                    case 1:
                        Log.i(TAG, "csdkInit CODE_INIT_SUCCESS");
                        //初始化成功
                        callBackAll.authSuccess();
                        break;
                    case 2: //初始化失败
                        callBackAll.authFail(code,msg);
                        Log.i(TAG, "csdkInit CODE_INIT_FAIL");
                        break;
                }
            }

            @Override
            public void onLogout() {//玩家登出时回调
                // csdkLogout and csdkSwitchAccount only call the platform logout, so any logout
                // report to the caller comes from this method.
                callBackAll.logoutSuccess();
            }

            @Override
            public void onDestroy() {
                Log.d(" HYUPSDK", "game onDestroy callback called.");
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> list) {

            }

            @Override
            public void onRealnameResult(URealNameInfo uRealNameInfo) {

            }

            @Override
            public void onResult(int i, String s) {

            }

        });
        Log.i(TAG, "csdkInit");
    }

    /**
     * The ActionCallBack is not used; the login result arrives at onLoginResult in the init
     * listener.
     */
    @Override
    public void csdkLogin(Activity activity, ActionCallBack actionCallBack) {
        //登陆接口
        HYUPPlatform.getInstance().login(activity);
        Log.i(TAG, "csdkLogin");
    }


    @Override
    public void csdkLogout(Activity activity,ActionCallBack actionCallBack) {
        //注销接口
        Log.i(TAG, "csdkLogout");

        HYUPPlatform.getInstance().logout();

    }

    /**
     * This and the lifecycle hooks below forward to the matching HYUPSDK method, passing the
     * needed arguments and dropping the Activity.
     */
    @Override
    public void csdkOnActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
        Log.i(TAG, "csdkOnActivityResult");
        HYUPSDK.getInstance().onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void csdkOnAppAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void csdkOnAppConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void csdkOnBackPressed(Activity activity) {
        Log.i(TAG, "csdkOnBackPressed");
    }

    @Override
    public void csdkOnConfigurationChanged(Activity activity, Configuration newConfig) {
        // Forwarded without a log line, unlike most other lifecycle hooks.
        HYUPSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void csdkOnDestroy(Activity activity) {
        Log.i(TAG, "csdkOnDestroy");
        HYUPSDK.getInstance().onDestroy();
    }

    @Override
    public void csdkOnNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "csdkOnNewIntent");
        HYUPSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void csdkOnPause(Activity activity) {
        Log.i(TAG, "csdkOnPause");
        HYUPSDK.getInstance().onPause();
    }

    @Override
    public void csdkOnRequestPermissionsResult(Activity activity, int reqCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "csdkOnRequestPermissionsResult");
        HYUPSDK.getInstance().onRequestPermissionResult(reqCode, permissions, grantResults);
    }

    @Override
    public void csdkOnRestart(Activity activity) {
        Log.i(TAG, "csdkOnRestart");
        HYUPSDK.getInstance().onRestart();
    }

    @Override
    public void csdkOnResume(Activity activity) {
        Log.i(TAG, "csdkOnResume");
        HYUPSDK.getInstance().onResume();
    }

    @Override
    public void csdkOnStart(Activity activity) {
        HYUPSDK.getInstance().onStart();
    }

    @Override
    public void csdkOnStop(Activity activity) {
        Log.i(TAG, "csdkOnStop");
        HYUPSDK.getInstance().onStop();
    }

    @Override
    public void csdkPay(Activity activity, PayOrderInfoBean payOrderInfo, DeepCreateResponse orderDeepUpload, ActionCallBack actionCallBack) {
        // Reads amount and order ID without null checks, so a null payOrderInfo or orderDeepUpload
        // throws here before any request is built.
        Log.i(TAG, "csdkPay amount:" + payOrderInfo.getAmount());

        Log.i(TAG, "csdkPay ord:" + orderDeepUpload.getOrderid());
        Log.i(TAG, "csdkPay payCallBackUrl:" + payCallBackUrl);

        //支付参数封装
        PayParams product = new PayParams();
        // The order ID from the order-creation response is sent both as the order ID and as the
        // extension field.
        product.setOrderID(orderDeepUpload.getOrderid());
        // Each purchase is sent as a single unit with no in-game coin count.
        product.setBuyNum(1);
        product.setCoinNum(0);// 游戏币数量
        product.setExtension(orderDeepUpload.getOrderid()); //附加字段
        // Amount is in yuan and the channel takes fen: 6.0 becomes 600, 19.99 becomes 1999.
        product.setPrice((int) Math.round(payOrderInfo.getAmount() * 100.0)); //分为单位
        product.setProductId(payOrderInfo.getProductId());//商品id
        product.setProductName(payOrderInfo.getProductName());//商品名称
        product.setProductDesc(payOrderInfo.getProductDesc());// 商品描述
        product.setRoleId(payOrderInfo.getPlayerCode());//角色ID
        // An empty or non-numeric level is sent as 0, so the order still goes out.
        int roleLevel = 0;
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a null level is sent as
            // 0 as well.
            roleLevel = Integer.parseInt(payOrderInfo.getPlayerLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        product.setRoleLevel(roleLevel);//角色等级
        product.setRoleName(payOrderInfo.getPlayerName());//角色名称
        product.setServerId(payOrderInfo.getServerNum());//服务器id
        product.setServerName(payOrderInfo.getServerName());//服务器名称
        // VIP level is always sent as "0"; the payer's VIP status is not read from payOrderInfo.
        product.setVip("0");//vip等级

        // TextUtils.isEmpty is true for null as well as "", so either case skips the notify URL.
        if (!TextUtils.isEmpty(payCallBackUrl)) {
            product.setPayNotifyUrl(payCallBackUrl);//支付回调url
            Log.i(TAG, "csdkPay payCallBackUrl:" + payCallBackUrl);
        }



        // The ActionCallBack is not used; the outcome arrives later at onPayResult.
        HYUPPlatform.getInstance().pay(activity,product);
    }

    @Override
    public void csdkShowFloatView(Activity activity) {

    }

    @Override
    public void csdkSwitchAccount(Activity activity,ActionCallBack actionCallBack) {
        //切换账号接口
        Log.i(TAG, "csdkSwitchAccount");
        // Account switching is done only by logging out of the platform; the ActionCallBack is not
        // used.
        HYUPPlatform.getInstance().logout();

    }

    @Override
    public void csdkUpRoleMsg(Activity activity, RoleInfoBean roleInfoBean, ActionCallBack actionCallBack) {
        Log.i(TAG, "csdkUpRoleMsg type=" + roleInfoBean.getRole_type());
        // The catch covers everything in the method, including the parseLong below, so on any
        // failure nothing is submitted and the caller is not told.
        try {
            UserExtraData roleData = new UserExtraData();
            roleData.setMoneyNum(0);
            // A numeric string such as "123" becomes 123L; a null or empty create time is sent as
            // 0.
            if (!TextUtils.isEmpty(roleInfoBean.getRoleCreateTime())) {
                roleData.setRoleCreateTime(Long.parseLong(roleInfoBean.getRoleCreateTime()));
            }else {
                roleData.setRoleCreateTime(0L);
            }
            roleData.setRoleID(roleInfoBean.getRole_id());
            roleData.setRoleName(roleInfoBean.getRole_name());
            // The level is converted to a string by concatenation, e.g. 12 becomes "12".
            roleData.setRoleLevel(roleInfoBean.getRole_level() + "");
            roleData.setRoleLevelUpTime(roleInfoBean.getRolelevel_mtime());
            roleData.setServerID(roleInfoBean.getServer_id());
            roleData.setServerName(roleInfoBean.getServer_name());
            // Power, extension, VIP and gender are always fixed defaults and are not taken from
            // roleInfoBean.
            roleData.setPower("0");
            roleData.setExtension("0");
            roleData.setVip("0");
            roleData.setRoleGender(0);
            // Types 1 to 4 pass through as the same data type; any other type is submitted as 2,
            // the same as entering the game, so an unknown type still reaches the channel.
            switch (roleInfoBean.getRole_type()) {
                case 1: //创角
                    roleData.setDataType(1);
                    HYUPPlatform.getInstance().submitExtraData(roleData);
                    Log.i(TAG, "csdkUpRoleMsg TYPE_CREATE_ROLE");
                    break;
                case 2: //进游戏
                    roleData.setDataType(2);
                    HYUPPlatform.getInstance().submitExtraData(roleData);
                    Log.i(TAG, "csdkUpRoleMsg TYPE_ENTER_GAME");
                    break;
                case 3: //升级
                    roleData.setDataType(3);
                    HYUPPlatform.getInstance().submitExtraData(roleData);
                    Log.i(TAG, "csdkUpRoleMsg TYPE_LEVEL_UP");
                    break;
                case 4: //退出游戏
                    roleData.setDataType(4);
                    HYUPPlatform.getInstance().submitExtraData(roleData);
                    Log.i(TAG, "csdkUpRoleMsg TYPE_EXIT_GAME");
                    break;
                default:
                    roleData.setDataType(2);
                    Log.i(TAG, "csdkUpRoleMsg default TYPE_ENTER_GAME");
                    HYUPPlatform.getInstance().submitExtraData(roleData);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getWXAppId() {
        // Returns null because this channel supplies no WeChat app ID; the WeChat callbacks above
        // are empty as well.
        return null;
    }

    @Override
    public String getWXAppKey() {
        // Returns null as well, matching getWXAppId, since no WeChat app key is used by this
        // channel.
        return null;
    }
}
