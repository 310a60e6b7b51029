/*
 * Connects the Accessor base class to OUniApi. Activity lifecycle, permission and intent events
 * are forwarded to OUniApi, and login, logout, payment, exit and role reporting are driven through
 * it. onCreate must run first: it starts and authorizes OUniApi, loads channel settings from an
 * asset JSON into static fields, registers the logout listener and fills payMap. A successful
 * Login stores the OUniApi user, and OnUserInfoGet stores the game role; Mai and
 * OnBehaviourTrigger read both without checks. Order ids end in a product code that getProductName
 * maps through payMap to the product name sent with a payment.
 */
package com.example.jj1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;
import com.pellalix.nativeaccess.DeviceTool;
import com.oding.gamesdk.api.OUniApi;
import com.oding.gamesdk.callback.OUniAuthCallBack;
import com.oding.gamesdk.callback.OUniExitCallBack;
import com.oding.gamesdk.callback.OUniLoginCallBack;
import com.oding.gamesdk.callback.OUniLogoutCallBack;
import com.oding.gamesdk.callback.OUniPayCallBack;
import com.oding.gamesdk.model.params.OUniPayParams;
import com.oding.gamesdk.model.params.OUniRoleInfo;
import com.oding.gamesdk.model.params.OUniUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainAgent extends Accessor {
    private String TAG = "CESHI";
    private UserInfo userInfo;
    private OUniUserInfo ouniUserInfo;
    private String productName = "元宝";
    /**
     * These static settings are filled by getOuni_ConfigInfo from the asset JSON and stay null
     * until onCreate has loaded it; being static, they are shared by every instance.
     */
    public static String pid;//游戏id
    public static String pKey;//游戏密钥
    public static String appVersion;//游戏版本号
    public static String deepChannel;//游戏深度渠道
    public static String channelKey;
    private boolean isShowLoginView = true;
    private LoginData loginData_temp = null;
    @Override
    public String AgentId() {
        return "xs1";
    }

    @Override
    public void ConnectPlatGM() {

    }

    @Override
    public void Init() {
        Log.d(TAG, "Init");
        Singleton().onMessageCallBack(DeviceTool.get_insetLeft());
    }
    @Override
    public void Login(){
        // Posted with runOnUiThread so the OUniApi login runs on the UI thread whatever thread
        // calls Login; results arrive only through the callback below.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OUniApi.login(MainActivity.Get(), new OUniLoginCallBack() {
                    @Override
                    public void onLoginCanceled() {
                        // Cancel and failure only print to stdout and report nothing through
                        // Singleton(), so the caller receives no login result in those cases.
                        System.out.println("退出登录");
                    }

                    @Override
                    public void onLoginFailed() {
                        System.out.println("登录失败");


                    }

                    @Override
                    public void onLoginSuccess(OUniUserInfo ouniUserInfo) {
                        // Kept for Mai, which reads the user name from it; the token and user name
                        // become the LoginData passed to Singleton().LoginCallBack.
                        MainAgent.this.ouniUserInfo = ouniUserInfo;
                        LoginData loginData = new LoginData();
                        loginData.SetToken(ouniUserInfo.getToken());
                        loginData.SetAccountId(ouniUserInfo.getUserName());
                        Singleton().LoginCallBack(loginData);
                        System.out.println("登录成功");

                    }
                });
            }
        });


    }

    @Override
    public void FacebookActive(String ScenesName) {
        super.FacebookActive(ScenesName);
        Log.d(TAG, "FacebookActive");
        // Every scene name has already gone to super; only names containing recordPermission get
        // the extra error log.
        if (ScenesName.indexOf("recordPermission") != -1) {
            Log.e(TAG, "recordPermission_!!!!!");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the base handling, so OUniApi sees every permission result the activity
        // receives.
        OUniApi.onRequestPermissionsResult(MainActivity.Get(), requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OUniApi.onNewIntent(MainActivity.Get(), intent);
    }


    /**
     * Reads the whole ouni_config.info asset as UTF-8 JSON into the static settings; the buffer is
     * sized from available() and filled with a single read.
     */
    private void getOuni_ConfigInfo() {
        //获取游戏id，密钥，版本号，渠道号
        Context context = MainActivity.Get();
        InputStream is;//建立一个输入流对象
        try {
            is = context.getAssets().open("ouni_config.info");
            //获得文件流的字节数；
            int size = is.available();
            //初始化字节数组
            byte[] buffer = new byte[size];
            //读文件
            is.read(buffer);
            is.close();
            //解析json
            String strJson = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(strJson);
            // Keys are read in this order and getString throws on a missing key, so a missing key
            // leaves that field and every later one unassigned; the exception is only printed.
            deepChannel = jsonObject.getString("DeepChannel");
            pid = jsonObject.getString("Pid");
            pKey = jsonObject.getString("PKey");
            appVersion = jsonObject.getString("AppVersion");
            channelKey = jsonObject.getString("ChannelKey");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OUniApi's onCreate runs before auth, and both run before the config is read; auth
        // success and failure are ignored.
        OUniApi.onCreate(MainActivity.Get());
        OUniApi.auth(MainActivity.Get(), null,new OUniAuthCallBack() {
            @Override
            public void onAuthSuccess() {
            }
            @Override
            public void onAuthFailed() {
            }
        });

        // Config, logout listener and payMap are all set up here, so getBaseUrl, logout handling
        // and getProductName depend on onCreate having run.
        getOuni_ConfigInfo();
        initListener();
        // Keys are the product codes found at the end of order ids; codes 14 and 15 share one
        // name, and key 0 maps to the same text as productName.
        payMap.put("4", "封神战令");
        payMap.put("10", "牛运兑换");
        payMap.put("11", "年货节");
        payMap.put("12", "牛运商城");
        payMap.put("14", "组合贺礼");
        payMap.put("15", "组合贺礼");
        payMap.put("16", "时装商店");
        payMap.put("17", "累计充值");
        payMap.put("18", "一元购");
        payMap.put("19", "灵玉基金");
        payMap.put("20", "神兽降临");
        payMap.put("21", "奖励福袋");
        payMap.put("22", "财神聚宝");
        payMap.put("23", " 定制宝箱");
        payMap.put("24", "专属礼包");
        payMap.put("25", "限时宝盒");
        payMap.put("26", "限时宝袋");
        payMap.put("27", "神秘试炼");
        payMap.put("28", "奖励投资");
        payMap.put("29", "购买专属礼包每日礼包");
        payMap.put("30", "首充专属（非活动）");
        payMap.put("31", "购买周卡/月卡/公用商城");
        payMap.put("32", "夏日商店");
        payMap.put("33", "超级折扣商城");
        payMap.put("34", "珍品行铺");
        payMap.put("35", "福袋购买");
        payMap.put("36", "万灵共盈");
        payMap.put("37", "魂器天成");
        payMap.put("38", "山海初遇");
        payMap.put("39", "山海相逢");
        payMap.put("40", "招财进宝");
        payMap.put("41", "分享同花礼");
        payMap.put("42", "超值纷享");
        payMap.put("43", "纷享加倍");
        payMap.put("44", "山海宝箱(定制)");
        payMap.put("45", "山海宝盒");
        payMap.put("46", "山海宝袋");
        payMap.put("47", "云泽宝箱(定制)");
        payMap.put("48", "云泽宝袋");
        payMap.put("49", "云泽宝盒");
        payMap.put("50", "吉星高照");
        payMap.put("51", "周末限好礼");
        payMap.put("52", "超值献礼");
        payMap.put("53", "竞技月卡");
        payMap.put("54", "寅虎问世");
        payMap.put("55", "寅虎拜岁");
        payMap.put("56", "情缘时装");
        payMap.put("57", "妖行试炼");
        payMap.put("58", "异兽临世");
        payMap.put("59", "万灵筑礼");
        payMap.put("60", "锦衣天香");
        payMap.put("61", "元气烟火秀");
        payMap.put("62", "元气记事簿");
        payMap.put("63", "端阳自选礼");
        payMap.put("64", "幸运盲盒");
        payMap.put("65", "端阳福礼");
        payMap.put("66", "金龙聚宝");
        payMap.put("67", "神兽恩泽");
        payMap.put("68", "四季花牌");
        payMap.put("69", "四季宝盒");
        payMap.put("70", "宠物兑换");
        payMap.put("71", "七巧特惠");
        payMap.put("72", "四季宝箱");
        payMap.put("73", "新服灵宠");
        payMap.put("74", "神赐华服");
        payMap.put("75", "天衣耀世");
        payMap.put("76", "弑神之塔");
        payMap.put("77", "追月商城");
        payMap.put("78", "单笔返利");
        payMap.put("79", "神域宝藏 ");
        payMap.put("80", "万圣商城");
        payMap.put("81", "幽冥封印卡");
        payMap.put("82", "福运商城");
        payMap.put("83", "百宝箱特权");
        payMap.put("84", "宠物基金");
        payMap.put("85", "灵玉充值");
        payMap.put("86", "无限资源");
        payMap.put("87", "小额礼包");
        payMap.put("88", "大额礼包");
        payMap.put("89", "新服比拼");
        payMap.put("90", "匣影奇踪");
        payMap.put("91", "幽冥探宝");
        payMap.put("92", "折扣充值");
        payMap.put("0", "元宝");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle hook from here to onActivityResult calls super first and then the
        // same-named OUniApi method with the current activity.
        OUniApi.onStart(MainActivity.Get());
    }

    @Override
    public void onResume() {
        super.onResume();
        OUniApi.onResume(MainActivity.Get());
    }

    @Override
    public void onPause() {
        super.onPause();
        OUniApi.onPause(MainActivity.Get());
    }

    @Override
    public void onStop() {
        super.onStop();
        OUniApi.onStop(MainActivity.Get());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OUniApi.onDestroy(MainActivity.Get());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        OUniApi.onRestart(MainActivity.Get());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OUniApi.onActivityResult(MainActivity.Get(), requestCode, resultCode, data);
    }

    @Override
    public void Logout() {
        // The SDK logout only runs while logged in; otherwise the user gets a long toast.
        if (OUniApi.isLogin()) {
            OUniApi.logoutAccount();
        } else {
            Toast.makeText(MainActivity.Get(),"请先登录", Toast.LENGTH_LONG).show();
        }
    }
    private void initListener() {
        // Registered once per onCreate. A successful logout reports "0" through
        // Singleton().LogoutCallBack, while a failed one finishes the activity, kills the process
        // and calls System.exit; switching accounts does nothing.
        OUniApi.registerLogoutCallBack(new OUniLogoutCallBack() {
            @Override
            public void onLogoutSuccess() {
                Singleton().LogoutCallBack("0");
            }
            @Override
            public void onLogoutFail() {
                MainActivity.Get().finish();
                //杀死该应用进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            @Override
            public void onSwitch() {

            }
        });
    }

    /**
     * @param orderId 订单号
     * @param price   消费金额
     * @param goodsId       商品ID
     */
    @Override
    public void Charge(String orderId, String price, int goodsId) {

    }

    /**
     * Reads ouniUserInfo, set in onLoginSuccess, and userInfo, set in OnUserInfoGet, without
     * checks, so both must have run before a purchase starts.
     */
    @Override
    public void Mai(MaiRequest request) {
        // All fields are filled before posting to the UI thread; the object is final so the
        // runnable can capture it.
        final OUniPayParams oUniPayParams = new OUniPayParams();
        oUniPayParams.setUserName(ouniUserInfo.getUserName());
        // The amount is turned into a String and parsed, so a money amount of 6 becomes 6.0; a
        // non-numeric value throws NumberFormatException here, before any payment starts.
        oUniPayParams.setAmount(Double.parseDouble(request.GetMoneyAmount() + ""));
        oUniPayParams.setOrderId(request.GetOrderId());
        String orderId = request.GetOrderId();
        // The product name comes from the order id's trailing code through payMap and is null for
        // unknown codes, while the request's own product name goes into the description.
        oUniPayParams.setProductName(getProductName(request.GetOrderId()));
        oUniPayParams.setProductDesc(request.GetProductName());
        oUniPayParams.setRoleName(userInfo.GetRoleName());
        oUniPayParams.setRoleId(userInfo.GetRoleId() + "");
        oUniPayParams.setGameServerId(userInfo.GetZoneId() + "");
        oUniPayParams.setGameServerName(userInfo.GetZoneName());
        // The order id is sent twice, through setOrderId and again as the extra field.
        oUniPayParams.setExtra(orderId);
        oUniPayParams.setProductId(request.GetProductId());

        // 发起支付请求
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each pay outcome only shows a short toast and prints; none is reported back
                // through Singleton().
                OUniApi.pay(MainActivity.Get(), oUniPayParams, new OUniPayCallBack() {

                    @Override
                    public void onPayChecking() {
                        Toast.makeText(MainActivity.Get(), "支付检查中", Toast.LENGTH_SHORT).show();
                        System.out.println("支付检查中");
                    }

                    @Override
                    public void onPayCancel() {
                        Toast.makeText(MainActivity.Get(), "退出支付", Toast.LENGTH_SHORT).show();
                        System.out.println("退出支付");
                    }

                    @Override
                    public void onPaySuccess() {
                        Toast.makeText(MainActivity.Get(), "支付成功", Toast.LENGTH_SHORT).show();
                        System.out.println("支付成功");
                    }

                    @Override
                    public void onPayFailed() {
                        Toast.makeText(MainActivity.Get(), "支付失败", Toast.LENGTH_SHORT).show();
                        System.out.println("支付失败");
                    }
                });
            }
        });
    }

    /**
     * Maps product code to display name; filled in onCreate and read only by getProductName.
     */
    private Map<String, String> payMap = new HashMap<>();


    @Override
    public void OnUserInfoGet(UserInfo userInfo) {
        // Stored for Mai and OnBehaviourTrigger, which both read it without a null check.
        this.userInfo = userInfo;
    }

    // 按渠道选择接口地址
    public String getBaseUrl() {
        // channelKey comes from the config asset, and a switch on a null String throws
        // NullPointerException, so getOuni_ConfigInfo must have set it; keys not listed fall to
        // the default host.
        String key = MainAgent.channelKey;
        String url;
        switch (key) {
            case "xzgame":
                url = "http://api.host-one.example/";
                break;
            case "ylwl":
                url = "http://api.host-two.example/";
                break;
            case "TMSDK":
                url = "http://api.host-three.example/";
                break;
            case "yx116":
                url = "http://api.host-four.example/";
                break;
            case "624SDK":
                url = "http://api.host-five.example//";
                break;
            case "QiQuSDK":
                url = "http://api.host-six.example/";
                break;
            default:
                url = "http://api.host-six.example";
                break;
        }
        return url;
    }

    /**
     * Appends msg plus a newline to name.txt, in external storage when it is mounted and otherwise
     * in the download cache directory; any failure is dropped silently.
     */
    public void writeCharToLogFile(String name, String msg) {
        try {
            String nameTemp = msg + "" + "\n"; //写入内容
            String fileNames = name;
            String path = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断是否插入了SD卡
            {
                File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
                path = sdCardDir.toString() + File.separator + fileNames + ".txt";
            } else {
                File sdCardDir = Environment.getDownloadCacheDirectory();
                path = sdCardDir.toString() + File.separator + fileNames + ".txt";
            }
            File file = new File(path);
            // On first write the parent folders and the file are created; later calls skip this.
            if (!file.exists()) {
                File tempPath = new File(file.getParent());
                tempPath.mkdirs();
                file.createNewFile();
            }
            // Opened with append set to true, so repeated calls add lines rather than overwrite;
            // getBytes uses the platform default charset.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(nameTemp.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }


    /**
     * Takes the part after the last underscore as the product code: "r_17" gives "17", which is
     * two characters or fewer and is looked up directly; "r_12345-xy" gives "12345-xy", which is
     * split on the dash and looked up as "12345". An id with no underscore is used whole, and
     * codes missing from payMap return null.
     */
    private String getProductName(String orderId) {
        String[] temArr = orderId.split("_");
        String productId = temArr[temArr.length - 1];
        if (productId.length() <= 2) {
            return payMap.get(productId);
        } else {
            String[] strings = productId.split("-");
            return payMap.get(strings[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when OUniApi is authorized does the back key open the OUniApi exit flow; returning
        // true consumes the key so the base class never sees it, and the app ends only when onExit
        // is called.
        if (keyCode == KeyEvent.KEYCODE_BACK && OUniApi.isAuth()) {
            OUniApi.exit(MainActivity.Get(), new OUniExitCallBack() {

                @Override
                public void onExit() {
                    System.out.println("游戏退出了");
                    MainActivity.Get().finish();
                    //杀死该应用进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });

            return true;
        }
        // Other keys, and the back key before auth, go to the base handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // OUniApi hears the press after super here, whereas onExitPressed notifies it first and
        // then returns super's result.
        OUniApi.onBackPressed();
    }

    @Override
    public boolean onExitPressed() {
        OUniApi.onBackPressed();
        return super.onExitPressed();
    }

    @Override
    public void OnBehaviourTrigger(String Trigger) {
        super.OnBehaviourTrigger(Trigger);

        // The role info is built from userInfo before the trigger is checked, so every trigger
        // needs OnUserInfoGet to have run; the level passes through a String into
        // Integer.parseInt.
        OUniRoleInfo oUniRoleInfo = new OUniRoleInfo();
        oUniRoleInfo.setRoleId(String.valueOf(userInfo.GetRoleId()));
        oUniRoleInfo.setRoleName(userInfo.GetRoleName());
        oUniRoleInfo.setServiceId(String.valueOf(userInfo.GetZoneId()));
        oUniRoleInfo.setServiceName(userInfo.GetZoneName());
        oUniRoleInfo.setRoleLevel(Integer.parseInt("" + userInfo.GeteRoleLevel()));


        // Submit type is 1 for CreateRole, 2 for RoleLogin and 3 for LevelUp; any other trigger
        // builds the info but sends nothing.
        if (Trigger.equals("CreateRole")) {
            oUniRoleInfo.setSubmitType(1);
            OUniApi.setUserGameRole(MainActivity.Get(), OUniApi.getUserName(), oUniRoleInfo);

        } else if (Trigger.equals("LevelUp")) {
            oUniRoleInfo.setSubmitType(3);
            OUniApi.setUserGameRole(MainActivity.Get(), OUniApi.getUserName(), oUniRoleInfo);

        } else if (Trigger.equals("RoleLogin")) {
            oUniRoleInfo.setSubmitType(2);
            OUniApi.setUserGameRole(MainActivity.Get(), OUniApi.getUserName(), oUniRoleInfo);
        }
    }


}
