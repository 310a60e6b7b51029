/*
 * Shows a small centered loading dialog whose message can be set after its content is built.
 * setupContent looks up the message view, and show() resizes the window to a fixed dp size once
 * the dialog is showing.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;
import com.norlatro.layout.base.BaseDialog;
import com.norlatro.layout.util.ScreenUtil;

/**
 * 加载中的对话框
 */

public class LoadingDialog extends BaseDialog {
    /**
     * Both sizes are in dp. show() converts them to pixels with ScreenUtil.dip2px, so the dialog
     * keeps the same dp size on every screen density.
     */
    private final int dialogWidth = 260;
    private final int dialogHeight = 80;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    private void initView() {
        messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_loading_tv_msg");
    }

    @Override
    public void setupContent() {
        initView();
        // The back key can dismiss the dialog, but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setMessageResId(int resId) {
        // Needs setupContent to have run first, because messageView stays null until initView
        // assigns it. setMessage has the same need.
        messageView.setText(resId);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_loading");
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), once the window exists.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtil.dip2px(mContext, dialogWidth);
            params.height = ScreenUtil.dip2px(mContext, dialogHeight);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
