/*
 * Shows a dialog with a title, a scrollable message and a close button. The views are looked up by
 * name in the layout that getContentView loads. An empty title or message falls back to a fixed
 * default text, and the close button runs the listener passed to the constructor.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;
import com.norlatro.layout.base.BaseDialog;

/**
 * 内容可滚动的说明对话框组件
 */

public class DescriptionDialog extends BaseDialog {
    private String title;
    private String msg;
    private Context mContext;
    private View.OnClickListener closeListener;

    public DescriptionDialog(Context context, String title, String message, View.OnClickListener closeListener) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.msg = message;
        this.closeListener = closeListener;
    }

    @Override
    public void setupContent() {
        TextView titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_des_tv_title");
        TextView messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_des_tv_msg");
        TextView closeButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_des_tv_close");

        // These scrollbar settings, together with the ScrollingMovementMethod set below, let long
        // text scroll inside the message view itself.
        messageView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        messageView.setVerticalScrollBarEnabled(true);

        if (TextUtils.isEmpty(title)) {
            titleView.setText("提示");
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(msg)) {
            messageView.setText("提示");
        } else {
            messageView.setText(msg);
        }
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The listener is attached as given and nothing here dismisses the dialog, so the caller's
        // listener has to close it.
        closeButton.setOnClickListener(closeListener);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_des");
    }
}
