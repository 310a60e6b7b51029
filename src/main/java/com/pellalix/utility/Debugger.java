/*
 * Writes info-level messages to the Android log under the tag Debugger.
 */
package com.pellalix.utility;

import android.util.Log;

/**
 * 原生层的日志输出。
 */
public final class Debugger {
    private static final String TAG = "Debugger";

    public static void LogI(String msg) {
        Log.i(TAG, msg);
    }
}
