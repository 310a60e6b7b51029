/*
 * Builds a general prompt with a title, a message, an optional left button, a right button and an
 * optional close icon. setupContent first runs initView, which fills in the texts and decides
 * which views are visible. It then runs initListener, which attaches listeners only to the visible
 * views. The order matters because initListener reads the visibility that initView sets. The
 * seven-argument constructor leaves the close listener null, so that form never shows the close
 * icon.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;
import com.norlatro.layout.base.BaseDialog;

/**
 * 普通的对话框组件
 */

public class NormalDialog extends BaseDialog {
    private String title;
    private String msg;
    private String leftText;
    private String rightText;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView closeButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener closeListener;

    public NormalDialog(Context context, String title, String message, String leftText, String rightText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
        super(context);
        this.title = title;
        this.msg = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftOnClickListener;
        this.rightListener = rightOnClickListener;
    }

    public NormalDialog(Context context, String title, String message, String leftText, String rightText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener, View.OnClickListener closeOnClickListener) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.msg = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftOnClickListener;
        this.rightListener = rightOnClickListener;
        this.closeListener = closeOnClickListener;
    }

    private void initListener() {
        // A hidden view gets no listener. For example, an empty leftText leaves the left button
        // both gone and unbound.
        if (leftButton.getVisibility() == View.VISIBLE) {
            leftButton.setOnClickListener(leftListener);
        }
        if (rightButton.getVisibility() == View.VISIBLE) {
            rightButton.setOnClickListener(rightListener);
        }
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setOnClickListener(closeListener);
        }
    }

    private void initView() {
        TextView titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_title");
        closeButton = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_iv_back");
        TextView messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_message");
        leftButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_left");
        rightButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_right");
        View padding = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_v_padding");

        // The close icon appears only when a close listener was supplied.
        if (closeListener == null) {
            //隐藏
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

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

        // The padding view is shown and hidden together with the left button.
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            padding.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
            leftButton.setVisibility(View.VISIBLE);
            padding.setVisibility(View.VISIBLE);
        }

        // The right button is always visible and gets a default label when rightText is empty.
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setText("确定");
        } else {
            rightButton.setText(rightText);
        }
    }

    @Override
    public void setupContent() {
        initView();
        initListener();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_normal");
    }


}
