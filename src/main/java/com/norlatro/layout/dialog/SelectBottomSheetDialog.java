/*
 * Shows a bottom sheet with three choices: pick a picture from the gallery, take one with the
 * camera, or cancel. The result goes back through the SelectPhoto callback. The gallery and camera
 * choices go through SelectFileUtil with a new time-named file in the photo directory, and each
 * outcome is passed to the callback before the sheet is dismissed through LoginManager. When
 * cameraMode is false, the camera button does not open the camera; it sends CUSTOM_CAMERA_ACTION
 * as the file path instead. onStart pins the sheet to the bottom of the screen and sets its width
 * from the screen type.
 */
package com.norlatro.layout.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;
import com.raldanor.selectfile.SelectFileCallback;
import com.raldanor.selectfile.SelectFileUtil;
import com.norlatro.layout.base.BaseDialog;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.LayoutConfig;
import com.norlatro.layout.f.LoginManager;
import com.norlatro.layout.util.FileUtil2;
import com.norlatro.layout.util.ScreenUtil;

import java.io.File;

/**
 * 展示底部选择器
 */

public class SelectBottomSheetDialog extends BaseDialog {
    private final boolean crop;
    private final SelectPhoto selectPhoto;
    /**
     * Defaults to true. Only the four-argument constructor can set it to false.
     */
    private boolean cameraMode = true;//true 调用原生相机，false走自定义相机

    /**
     * Passed to SelectPhoto.succeed in place of a file path, with a null Uri, when cameraMode is
     * false.
     */
    public static final String CUSTOM_CAMERA_ACTION = "to_custom_camera";

    public SelectBottomSheetDialog(Context context, SelectPhoto selectPhoto) {
        // Delegates with crop set to false.
        this(context, false, selectPhoto);
    }

    public SelectBottomSheetDialog(Context context, boolean crop, SelectPhoto selectPhoto) {
        super(context);
        this.crop = crop;
        this.selectPhoto = selectPhoto;
    }

    public SelectBottomSheetDialog(Context context, boolean crop, SelectPhoto selectPhoto, boolean cameraMode) {
        super(context);
        this.crop = crop;
        this.selectPhoto = selectPhoto;
        this.cameraMode = cameraMode;
    }

    private void bindButtons(TextView photo, TextView camera, TextView cancel) {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraMode) {
                    openCamera();
                } else {
                    // The dismissal sits inside the null check, so without a callback this button
                    // leaves the sheet open.
                    if (selectPhoto != null) {
                        selectPhoto.succeed(CUSTOM_CAMERA_ACTION, null);
                        LoginManager.getInstance().dismissDialog();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPhoto != null) {
                    selectPhoto.cancel();
                }
                // Cancel dismisses the sheet even when no callback was given.
                LoginManager.getInstance().dismissDialog();
            }
        });
    }

    private void openCamera() {
        // The file name is the current time in milliseconds plus ".jpg", so each capture gets its
        // own file. mContext must be an Activity because of the cast below.
        final File photoFile = new File(FileUtil2.getPhotoDir(mContext), System.currentTimeMillis() + ".jpg");
        new SelectFileUtil((Activity) mContext).setCrop(crop).openCamera(photoFile).setSelectPhoto(new SelectFileCallback() {
            @Override
            public void failure(int errorCode, String errorMessage) {
                if (selectPhoto != null) {
                    selectPhoto.failure(errorCode, errorMessage);
                }
                // Both outcomes pass the result on first and then dismiss, so the callback runs
                // before the sheet closes.
                LoginManager.getInstance().dismissDialog();
            }

            @Override
            public void succeed(String filePath, Uri fileUri) {
                if (selectPhoto != null) {
                    selectPhoto.succeed(filePath, fileUri);
                }
                LoginManager.getInstance().dismissDialog();
            }
        });
    }

    private void openPhoto() {
        final File photoFile = new File(FileUtil2.getPhotoDir(mContext), System.currentTimeMillis() + ".jpg");
        new SelectFileUtil((Activity) mContext).setCrop(crop).openPhoto(photoFile).setSelectPhoto(new SelectFileCallback() {
            @Override
            public void failure(int errorCode, String errorMessage) {
                if (selectPhoto != null) {
                    selectPhoto.failure(errorCode, errorMessage);
                }
                LoginManager.getInstance().dismissDialog();
            }

            @Override
            public void succeed(String filePath, Uri fileUri) {
                if (selectPhoto != null) {
                    selectPhoto.succeed(filePath, fileUri);
                }
                LoginManager.getInstance().dismissDialog();
            }
        });
    }

    @Override
    public void setupContent() {
        TextView photo, camera, cancel;
        photo = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_photos");
        camera = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_photograph");
        cancel = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_cancel");
        bindButtons(photo, camera, cancel);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_select");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The width uses integer math on the screen width in pixels. For example, 1920 in
            // landscape gives 1920 * 3 / 4 = 1440, and 1080 in any other screen type gives 1080 *
            // 5 / 6 = 900.
            if (LayoutConfig.screenType == ScreenType.SCREEN_LAND) {
                params.width = ScreenUtil.getScreenWidth(mContext) * 3 / 4;
            } else {
                params.width = ScreenUtil.getScreenWidth(mContext) * 5 / 6;
            }
            window.setAttributes(params);
        }
    }

    /**
     * Callback for the sheet's result. succeed carries a file path and Uri, or
     * CUSTOM_CAMERA_ACTION with a null Uri. failure carries the selector's error code and message,
     * and cancel reports a press of the cancel button.
     */
    public interface SelectPhoto {
        void succeed(String filePath, Uri fileUri);

        void failure(int errorCode, String errorMessage);

        void cancel();
    }
}
