/*
 * Supplies device facts to the app: a battery percentage kept current by a broadcast receiver,
 * several device identifiers, and a stored inset string. The static initializer registers the
 * battery receiver as soon as the class is loaded, using the activity from MainActivity.Get().
 * getUUID returns the first available of OAID, IMEI or device id, a fingerprint from getUUIDNoPer
 * built from Build fields, or the Wi-Fi MAC. getUniqueID hashes telephony values into a UUID and
 * falls back to the same fingerprint.
 */
package com.pellalix.nativeaccess;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pellalix.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class DeviceTool {
    /**
     * A percentage from 0 to 100 written by the receiver; it stays 0 until the first battery
     * intent arrives.
     */
    private static int batteryLevel;
    private static BroadcastReceiver batteryReceiver;

    private static String _insetLeft = "";

    public static void Initialize(Activity activity) {
        try {
            // Registering only once keeps repeated Initialize calls from adding more receivers.
            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        // Skips intents with absent extras (-1) or a zero scale, which would
                        // divide by zero. Integer division truncates: level 1 of scale 3 gives 33,
                        // and level 45 of scale 100 gives 45.
                        if (level >= 0 && scale > 0) {
                            batteryLevel = (level * 100) / scale;
                        }
                    }
                };
                activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Runs on first use of the class, so MainActivity.Get() must already return the activity.
        // An exception here is caught in Initialize and leaves the battery level at 0.
        Initialize(MainActivity.Get());
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    private static String getOldMac(Context context) {
        String device_id = "";
        // Any failure, such as an absent Wi-Fi service, yields the empty string.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            device_id = info.getMacAddress();
        } catch (Exception e) {

        }
        return device_id;
    }

    /**
     * 获取 设备的UUID
     */
    public static String getUUID() throws NoSuchMethodException, SecurityException {
        //默认使用OAID
        if (!MainActivity.mOAID.equals("")) {
            // A non-empty OAID wins over every other source and is returned as "OAID_" followed by
            // the id.
            return "OAID_" + MainActivity.mOAID;
        }

        try {
            String str = "";

            Context con = MainActivity.Get().getBaseContext();
            TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            // Android O added getImei directly. Older releases reach getImei(int) by reflection
            // for slot 0, and fall back to getDeviceId when that yields null, an empty string or
            // fifteen zeros.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                str = tm.getImei();
                if (str != null && !str.equals("")) {
                    Log.e("DeviceTool 26获取IMEI", str);
                    return str;
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
                Method method = telephonyManager.getClass().getMethod("getImei", int.class);
                String imei = (String) method.invoke(telephonyManager, 0);
                if (imei == null || imei.equals("000000000000000") || imei.equals("")) {
                    imei = telephonyManager.getDeviceId();
                }
                if (imei != null && !imei.equals("")) {
                    Log.e("DeviceTool 小于26获取IMEI", imei);
                    return imei;
                }
            }
            // When no IMEI is found, the Build fingerprint is tried next, then the Wi-Fi MAC, and
            // finally the empty string.
            str = getUUIDNoPer();
            if (!str.equals("")) {
                return str;
            }
            str = getOldMac(con);
            Log.e("DeviceTool 获取Mac", str);
            if (!str.equals("")) {
                return str;
            }

            return "";
        } catch (Exception e) {
            Log.e("DeviceTool 获取失败", "");
            return getUUIDNoPer();
        }
    }

    /**
     * Follows the same chain as getUUID() without the OAID step, using the given activity, or
     * UnityPlayer.currentActivity when it is null. Exceptions from the telephony calls are not
     * caught here and reach the caller.
     */
    public static String getUUID(Activity activity) throws NoSuchMethodException, SecurityException, InvocationTargetException, IllegalAccessException {
        try {
            if (activity == null) activity = UnityPlayer.currentActivity;
        } catch (Exception e) {
            Log.e("DeviceTool getUUID", "");
            return getUUIDNoPer();
        }
        String str = "";

        Context con = activity.getBaseContext();
        TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            str = tm.getImei();
            if (str != null && !str.equals("")) {
                Log.e("DeviceTool 26获取IMEI", str);
                return str;
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = telephonyManager.getClass().getMethod("getImei", int.class);
            String imei = (String) method.invoke(telephonyManager, 0);
            if (imei == null || imei.equals("000000000000000") || imei.equals("")) {
                imei = telephonyManager.getDeviceId();
            }
            if (imei != null && !imei.equals("")) {
                Log.e("DeviceTool 小于26获取IMEI", imei);
                return imei;
            }
        }
        Log.e("DeviceTool 26获取IMEI", "3");
        str = getUUIDNoPer();
        if (!str.equals("")) {
            return str;
        }
        str = getOldMac(con);
        Log.e("DeviceTool getOldMac", str);
        if (!str.equals("")) {
            return str;
        }

        return "";
    }

    /**
     * 获取唯一标识（无权限）
     * 方式：Build里面的系统信息
     */
    private static String getUUIDNoPer() {
        // A fixed prefix "35" plus one digit per Build field, namely the field's length modulo 10,
        // giving 15 digits. For example, a BRAND of "google" (6 chars) adds 6 and a MODEL 12 chars
        // long adds 2.
        String str = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String uuid = "";
        try {
            // SERIAL is read by reflection. If that throws, the literal "serial" is hashed
            // instead, so devices that differ only in serial then share an id.
            String serial = Build.class.getField("SERIAL").get(null).toString();// 使用serial号
            // The fingerprint's hash fills the most significant 64 bits and the serial's hash the
            // least significant; each int hash is sign-extended to long.
            uuid = new UUID(str.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            String serial = "serial";
            uuid = new UUID(str.hashCode(), serial.hashCode()).toString();
            Log.e("DeviceTool 获取无权限UUID", uuid);
        }
        return uuid;
    }

    public static String getUniqueID() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            String simSerial = tm.getSimSerialNumber();
            String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Needs both a device id and a SIM serial. Otherwise, or on any exception such as a
            // denied permission or a null ANDROID_ID, the Build fingerprint is returned.
            if (device_id != null && !device_id.equals("") && simSerial != null && !simSerial.equals("")) {
                // ANDROID_ID's hash forms the high half. The device id hash is shifted into the
                // top 32 bits of the low half and OR-ed with the SIM serial hash.
                UUID uuid = new UUID(android_id.hashCode(), (long) device_id.hashCode() << 32 | simSerial.hashCode());
                Log.e("DeviceTool UUID", uuid.toString());
                return uuid.toString();
            } else {
                return getUUIDNoPer();
            }
        } catch (Exception e) {
            return getUUIDNoPer();
        }
    }

    public static String get_insetLeft() {
        return _insetLeft;
    }

    public static void set_insetLeft(int insetLeft) {
        // Stores the value as text with the "insetTop_" prefix, so 24 becomes "insetTop_24". The
        // getter returns the empty string until this is called.
        _insetLeft = "insetTop_" + insetLeft;
    }
}
