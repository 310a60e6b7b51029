/*
 * Lazily created singleton that starts the layout layer and tracks the dialog currently shown.
 * init configures resource loading, records the orientation, and starts logging and toasts.
 * BaseDialog.show stores each shown dialog here, and dismissDialog closes it. Account login goes
 * to a new LoginService on each call.
 */
package com.norlatro.layout.f;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.LayoutConfig;
import com.norlatro.layout.g.LoginService;
import com.raldanor.log.Logger;
import com.raldanor.resloader.ResSetting;
import com.raldanor.toast.ToastUtils;

/**
 * SDK 界面层的入口
 */

public class LoginManager {
    private static LoginManager mInstance;
    /**
     * Only the last shown dialog is kept, and showing another overwrites it.
     */
    private Dialog mDialog;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    /**
     * 启动界面层：资源用应用自身的（debug 模式），记下屏幕方向，初始化日志和 Toast
     */
    public void init(Context context) {
        ResSetting.getInstance().init("", context.getPackageName(), "", true, "", "");
        // Any orientation other than landscape, undefined included, counts as portrait.
        LayoutConfig.screenType = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenType.SCREEN_LAND : ScreenType.SCREEN_PORT;
        Logger.init(context, false, true);
        // ToastUtils gets the application context rather than the passed context, which may be an
        // activity.
        ToastUtils.init(context.getApplicationContext());
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    /**
     * 账号密码登录，成功后成为当前用户并保存到本地
     */
    public void loginByAccount(Context context, String account, String password) {
        new LoginService().loginByAccount(context, account, password);
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second call does nothing.
        mDialog = null;
    }
}
