/*
 * Reads the host app's package name, and the class name of its launcher activity, from the
 * PackageManager.
 */
package com.raldanor.hook;

import android.content.Context;
import android.content.Intent;

public class Utils {

    /**
     * 宿主包名
     */
    public static String getPMName(Context context) {
        return context.getPackageName();
    }

    /**
     * 宿主启动Activity的类名，找不到时返回null
     */
    public static String getHostClzName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives no launch intent, so null is returned instead
        // of throwing.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return intent.getComponent().getClassName();
    }
}
