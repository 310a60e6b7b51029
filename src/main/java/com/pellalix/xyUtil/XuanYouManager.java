/*
 * Static entry point for an SDK. It reads the app id, key and channel from manifest meta-data,
 * then runs login and order placement as xyUtil HTTP requests and reports the results through
 * stored callbacks. init must succeed before login or pay, which otherwise show a toast and stop.
 * On Android 6 and later it first needs READ_PHONE_STATE; if that is missing it asks for it and
 * returns, and it finishes only when the permission result, routed through MainActivity, calls
 * init again. All shared state lives in static fields, including the activity used by later toasts
 * and requests.
 */
package com.pellalix.xyUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;

public class XuanYouManager
{
	/** SDK版本号 **/
	public static String SDK_VERSION = "3.2.2";
	protected static XuanYouManager s_instance = new XuanYouManager();
	/**
	 * Set only after a full init, so a run stopped by the permission request leaves it false, and
	 * login and pay refuse to start.
	 */
	protected static boolean s_isInit = false;
	protected static boolean s_isDebug = false;
	protected static boolean s_isSdkDebug = false;
	protected static String s_appId = "";
	protected static String s_appKey = "";
	/**
	 * Kept so the repeat init after the permission grant can pass the same device id.
	 */
	protected static String deviceID = "";
	protected static String s_appTag = "";

	protected static String s_ChannelID = "";	
	protected static XuanYouLoginCallback s_loginCallback = null;
	protected static XuanYouPayCallback s_payCallback = null;

	/**
	 * Set at the start of every init call, even when the SDK is already initialized, and used by
	 * getConfig, the toasts and the request URLs.
	 */
	public static Activity m_activity = null;	
	
	/**
	 * One of these is written to xyUtil.s_activityType when a login or a pay begins.
	 */
	public static int ACTIVITY_TYPE_LOGIN = 0;
	public static int ACTIVITY_TYPE_PAY = 1;
	public static int ACTIVITY_TYPE_FLOAT = 2;

	static {
		// 类加载时注册一次：MainActivity 收到的权限结果交给 onRequestPermissionsResult，授权后完成 init
		MainActivity.ListenActivityEvents(new IActivityListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				try {
					XuanYouManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @return SDK的应用Id
	 */
	public static String getAppId() {
		return s_appId;
	}
	
	/**
	 * @return SDK的应用key
	 */
	public static String getAppKey() {
		return s_appKey;
	}	
	
	/**
	 * Falls back to the app id when no tag is set. init assigns the tag from the app id, so after
	 * init the two match.
	 */
	public static String getAppTag() {
		return "".equals(s_appTag) ? s_appId : s_appTag;
	}
	
	public static String getChannelID() {
		return s_ChannelID ;
	}
	
	/**
	 * Reads one meta-data entry from the app's manifest through m_activity, so that field must be
	 * set first. A missing key or bundle shows a toast and returns "", and so does a failed
	 * package lookup, so callers get "" rather than an exception.
	 */
	protected static String getConfig(String key) throws PackageManager.NameNotFoundException
	{
		Activity activity = m_activity;
		try {
			String pkgName = activity.getPackageName();
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			Bundle data = appInfo.metaData;
			if (null == data || !data.containsKey(key)) {
				Toast.makeText(activity, "获取" + key + "字段失败", Toast.LENGTH_SHORT).show();
				return "";
			}
			return data.get(key).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static XuanYouManager getInstance()
	{
		return s_instance;
	}

	/**
	 * @return 获取当前版本号
	 */
	public static String getVersion()
	{
		return SDK_VERSION;
	}
	
	/**
	 * 初始化SDK
	 * @param activity
	 * @param debug 是否显示SDK的log
	 * @param deviceUUID 设备ID
	 * @throws PackageManager.NameNotFoundException
	 * @throws IOException
	 */
	public static void init(final Activity activity, final boolean debug, final String deviceUUID) throws PackageManager.NameNotFoundException, IOException
	{
		m_activity = activity;

        // A second call only swaps in the new activity and returns; the config is not read again.
        if (s_isInit) {
            return;
        }
        getConfig("sdk_tag");
        String appId = getConfig("xy_game_id");
        String appKey = getConfig("xy_game_key");
        String channelID = getConfig("xy_game_channelID");
        s_appId = appId;
        s_appKey = appKey;
        s_appTag = appId;
        s_isDebug = debug;
        deviceID = deviceUUID;
        s_isSdkDebug = debug;
        s_ChannelID = channelID;

        // The permission request uses request code 0, which onRequestPermissionsResult matches in
        // order to restart init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            Log.i("XuanYouManager", "check permission = "+checkPermission);
            if(checkPermission != PackageManager.PERMISSION_GRANTED){
                activity.requestPermissions(new String[]{ Manifest.permission.READ_PHONE_STATE }, 0);
                return;
            }
        }

		// On the UI thread, if firstStart.txt is missing, the run is marked as a first start and
		// the file is created, so later launches find it and leave the flag unset; any error here
		// is ignored. xyUtil is initialized afterwards, and a NoSuchMethodException from it is
		// rethrown unchecked.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				try {
					File firstStartFile = new File(m_activity.getFilesDir().getPath() + "/firstStart.txt");
					if( firstStartFile.exists() == false ){
						xyUtil.s_isfirstStart = 1;
						FileOutputStream outputStream = m_activity.openFileOutput("firstStart.txt", Activity.MODE_PRIVATE);
						outputStream.write("true".getBytes());
						outputStream.close();
					}
				}catch(Exception e){
				}
				try {
					xyUtil.getInstance().init(m_activity,deviceUUID);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
			}
		});
        // runOnUiThread runs the task at once when called on the UI thread and otherwise only
        // queues it, so this flag can be set before xyUtil has been initialized.
        s_isInit = true;
        if (s_isDebug) {
        	xyUtil.getInstance().logs("init sdk succ!");
        }
        // Loads the key=value lines of the ysdkconf.ini asset into the shared YSDK_GetDeploy
        // instance.
        YSDK_GetDeploy.getInstance().IniReaderHasSection(activity,"ysdkconf.ini");
    }


	public static boolean isDebug()
	{
		return s_isDebug;
	}
	
	public static boolean isSdkDebug(){
		return s_isSdkDebug;
	}


    /**
	 * @param activity
	 * @param extToken 登录参数
	 * @param callback 登录回调函数对象
	 */
	public static void login(final Activity activity, final JSONObject extToken, XuanYouLoginCallback callback)
	{
		// The login request carries the extToken text. The callback runs only on a network success
		// with ret 0 and a data object holding user_id and session_id; every other outcome is only
		// logged, so the caller hears nothing on failure.
		if(!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			xyUtil.getInstance().logs("login fail: not init sdk!");
			return;
		}
		// Kept in a static field, so a second login made before the first reply replaces the
		// callback that the first reply will use.
		s_loginCallback = callback;
        xyUtil.s_activityType = ACTIVITY_TYPE_LOGIN;
		xyUtil.httpGet(xyUtil.REQUEST_TYPE_LOGIN, xyUtil.getYsdkLoginUrl(m_activity, extToken.toString()), new xyUtil.HttpCallback() {
			
			@Override
			public void httpCallback(int type, int code, String val) {
				if (0 != code) {
					String content = "游戏登录失败:" + val;
					xyUtil.getInstance().logs(content);
					return;
				}
				try {
					JSONObject json = new JSONObject(val);
					if (0 == json.getInt("ret")) {
						String content = "游戏登录成功";
						xyUtil.getInstance().logs(content);
						
						if (!json.has("data") || json.getJSONObject("data") == null) {
				            xyUtil.getInstance().logs("login callback data empty!");
				            return;
				        }
				        JSONObject data = json.getJSONObject("data");
				        if(!data.has("user_id") || data.getString("user_id") == null ||
				           !data.has("session_id") || data.getString("session_id") == null){
				            xyUtil.getInstance().logs("login callback data arg empty!");
				            return;
				        }
				        XuanYouLoginCallback.Data resultData = new XuanYouLoginCallback.Data();
				        resultData.userId = data.getString("user_id");
				        resultData.sessionId = data.getString("session_id");
				        // isRegister is true only for the exact string "1". A missing is_register
				        // field throws a JSONException, which is caught below, and the callback is
				        // not called.
				        if(data.getString("is_register").equals("1")){
				            resultData.isRegister = true;
				        }else{
				            resultData.isRegister = false;
				        }
				        YYUserData.s_curUserId = data.getString("user_id");
				        
				        s_loginCallback.run(0, "succeed", resultData);
					} else {
						String content = "游戏登录失败:" + val;
						xyUtil.getInstance().logs(content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only request code 0, the one init uses, is handled. When the permission is granted, init
	 * runs again with the stored activity, debug flag and device id; a denial shows a toast and
	 * leaves the SDK uninitialized.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws PackageManager.NameNotFoundException, IOException {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init(m_activity, s_isDebug, deviceID);
            } else {
                Toast.makeText(m_activity, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
            }
        }
    }


	/**
	 * The checks run in order: initialized, amount at least 0.01, non-empty goods name, non-empty
	 * order id. Each failure logs and returns without calling payCallback.
	 */
	public static void pay(final Activity activity, double money,
	                       String goodsName, String userOrderId, String userData, XuanYouPayCallback payCallback) throws NoSuchAlgorithmException
	{
        if(!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: not init sdk!");
            return;
        }
        if(money < 0.01){
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: money must be more than 0!");
            return;
        }
        if(goodsName.equals("")){
            xyUtil.getInstance().logs("pay fail: goodsName empty!");
            return;
        }
        if(userOrderId.equals("")){
            xyUtil.getInstance().logs("pay fail: userOrderId empty!");
            return;
        }
		// The callback and the order details are kept in static fields, so a second pay made
		// before the first reply overwrites them.
		s_payCallback = payCallback;
        // Truncates the value's text to two decimals rather than rounding: 12.349 becomes 12.34, 19.99 stays.
        xyUtil.s_payMoney = new BigDecimal(String.valueOf(money)).setScale(2, RoundingMode.DOWN).doubleValue();
        xyUtil.s_goodsName = goodsName;
        xyUtil.s_userOrderId = userOrderId;
        xyUtil.s_userData = userData;
        xyUtil.s_activityType = ACTIVITY_TYPE_PAY;

		// payCallback is called with code 0 and the user id, order id and notify URL only when the
		// reply has ret 0. Other replies are logged, and the caller is not called.
		xyUtil.httpGet(10000, xyUtil.getSignUrl(m_activity, xyUtil.PAY_TYPE_YSDK), new xyUtil.HttpCallback() {
			@Override
			public void httpCallback(int type, int code, String val) {
				xyUtil.getInstance().logs("下单结果 " + val);
				if (0 != code) {
					return;
				}
				try {
					JSONObject json = new JSONObject(val);
					JSONObject data = json.getJSONObject("data");
					if (0 == json.getInt("ret")) {
                        xyUtil.getInstance().logs("下单成功 " + val);
                        XuanYouPayCallback.Data resultData = new XuanYouPayCallback.Data();
                        resultData.user_id = data.getString("user_id");
                        resultData.order_id = data.getString("order_id");
                        resultData.notify_Url = data.getString("notifyUrl");
                        s_payCallback.run(0, resultData);
                    } else {
                        xyUtil.getInstance().logs("下单失败 " + val);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报游戏用户信息
     * @param userID
     * @param serverID
     * @param roleID
     * @param roleName
     * @param roleLevel
     */
    public static void setUserInfo(String userID, String serverID, String roleID, String roleName,
    		String roleLevel)
    {
    	// The user id is not stored here; it is only passed on to onReport.
    	YYUserData.s_serverId = serverID;
    	YYUserData.s_roleId = roleID;
    	YYUserData.s_roleName = roleName;
    	YYUserData.s_roleLevel = roleLevel;
    	xyUtil.getInstance().onReport(false, userID);
    }

	/**
	 * @param isOpen
	 *            标识调试的开启或关闭状态 true 表示开启 false 表示关闭
	 */
	public static void setDebug(Boolean isOpen)
	{
		// Changes xyUtil.isDebug only; isDebug() and isSdkDebug() here keep the value passed to
		// init.
		xyUtil.isDebug = isOpen;
	}

	public static void showToastTips(String msg)
	{
		// Needs m_activity, so it works only after init has been called at least once.
		Toast.makeText(m_activity, msg, Toast.LENGTH_LONG).show();
	}
}
