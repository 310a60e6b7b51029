package com.raldanor.hook;

import com.raldanor.hook.proxy.BehindProxyActivity;
import com.raldanor.hook.proxy.DialogProxyActivity;
import com.raldanor.hook.proxy.GenProxyActivity;
import com.raldanor.hook.proxy.LandProxyActivity;
import com.raldanor.hook.proxy.NoTitleBarProxyActivity;
import com.raldanor.hook.proxy.PortProxyActivity;
import com.raldanor.hook.proxy.TransProxyActivity;

/**
 * Maps a plugin activity class name to the host proxy activity that stands in for it at launch.
 */
public class ProxyUtils {


    /**
     * Matches either a nested class named GenPluginActivity or the proxy class itself, so a name
     * that is already a proxy maps to that same proxy again.
     */
    public static boolean isGenPluginActivity(String clz) {
        return clz.endsWith("$GenPluginActivity") || clz.endsWith("GenProxyActivity");
    }

    public static boolean isTransPluginActivity(String clz) {
        return clz.endsWith("$TransPluginActivity") || clz.endsWith("TransProxyActivity");
    }

    public static boolean isDialogPluginActivity(String clz) {
        return clz.endsWith("$DialogPluginActivity") || clz.endsWith("DialogProxyActivity");
    }

    public static boolean isBehindPluginActivity(String clz) {
        return clz.endsWith("$BehindPluginActivity") || clz.endsWith("BehindProxyActivity");
    }


    public static boolean isPortPluginActivity(String clz) {
        return clz.endsWith("$PortPluginActivity") || clz.endsWith("PortProxyActivity");
    }

    public static boolean isLandPluginActivity(String clz) {
        return clz.endsWith("$LandPluginActivity") || clz.endsWith("LandProxyActivity");
    }

    public static boolean isNoTitleBarPluginActivity(String clz) {
        return clz.endsWith("$NoTitleBarPluginActivity")||clz.endsWith("NoTitleBarProxyActivity");
    }


    /**
     * Checks run in this order and the first match wins. Returns null when no suffix matches,
     * which callers treat as leave unchanged. clz must not be null.
     */
    public static Class getPluginActivityClass(String clz) {
        if (isGenPluginActivity(clz)) {
            return GenProxyActivity.class;
        } else if (isTransPluginActivity(clz)) {
            return TransProxyActivity.class;
        } else if (isDialogPluginActivity(clz)) {
            return DialogProxyActivity.class;
        } else if (isBehindPluginActivity(clz)) {
            return BehindProxyActivity.class;
        } else if (isPortPluginActivity(clz)) {
            return PortProxyActivity.class;
        } else if (isLandPluginActivity(clz)) {
            return LandProxyActivity.class;
        } else if (isNoTitleBarPluginActivity(clz)) {
            return NoTitleBarProxyActivity.class;
        } else {
            return null;
        }


    }
}
