/*
 * Posts a Runnable through a new main-looper Handler, so it runs later on the UI thread.
 */
package com.pellalix.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务投递到主线程执行。
 */
public final class Scheduler {
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
