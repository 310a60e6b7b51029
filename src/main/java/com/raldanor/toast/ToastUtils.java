/*
 * Shows short toasts with a Context stored by init; init must run before show, which passes
 * whatever Context is stored.
 */
package com.raldanor.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 不传 Context 的 Toast，Context 由 init 给出
 */

public class ToastUtils {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void show(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
