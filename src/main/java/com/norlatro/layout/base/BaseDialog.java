/*
 * Base dialog that builds its view when first created. onCreate asks the subclass for
 * getContentView, installs it, and then calls setupContent, so setupContent can rely on
 * mContentView being set. show registers the dialog with LoginManager, so one call there closes
 * the dialog shown last.
 */
package com.norlatro.layout.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norlatro.layout.f.LoginManager;

/**
 * 对话框基类：放入内容视图后调用 setupContent()
 */

public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    protected View mContentView;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = getContentView();
        setContentView(mContentView);
        setupContent();
    }

    @Override
    public void show() {
        super.show();
        // 记下正在显示的对话框，供 LoginManager.dismissDialog() 关闭
        LoginManager.getInstance().setDialog(this);
    }

    public abstract void setupContent();

    public abstract View getContentView();
}
