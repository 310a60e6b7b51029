/*
 * Takes a picture with the camera, or picks one from the gallery, into a file the caller supplies,
 * and can crop it in place. The open methods build a FileProvider Uri and launch from a headless
 * ResultFragment. onActivityResult copies gallery content into the file, starts the crop step when
 * enabled, and ends in finish(). finish removes the fragment and reports success, or an error code
 * (1 cancelled, 2 no app started, 3 gallery content unreadable), to the callback.
 */
package com.raldanor.selectfile;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 调起相机或相册取图，需要时再裁剪，结果写入给定的文件并交给 SelectFileCallback。
 * 结果由一个无界面的 Fragment 接收，调用方不用转交 onActivityResult。
 */

public class SelectFileUtil {
    private static final String TAG = "SelectFileUtil";
    /**
     * These codes tell the steps apart when a result arrives; REQUEST_CROP also keeps the crop
     * step from repeating.
     */
    private static final int REQUEST_CAMERA = 0x5101;
    private static final int REQUEST_PHOTO = 0x5102;
    private static final int REQUEST_CROP = 0x5103;

    private final Activity activity;
    /**
     * Read when a result arrives, not when the intent starts.
     */
    private boolean crop;
    /**
     * The same file and Uri serve as the camera output, the gallery copy target, and both the crop
     * input and output.
     */
    private File file;
    private Uri fileUri;
    private SelectFileCallback selectPhoto;
    /**
     * Created on the first start() and removed in finish(); the crop step reuses it.
     */
    private ResultFragment fragment;

    public SelectFileUtil(Activity activity) {
        this.activity = activity;
    }

    public SelectFileUtil setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public SelectFileUtil openCamera(File file) {
        setFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image straight into the file; the grant flags let the
        // camera app write through the FileProvider Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
        return this;
    }

    public SelectFileUtil openPhoto(File file) {
        // setFile runs outside start's try, so a FileProvider error here reaches the caller as an
        // exception.
        setFile(file);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_PHOTO);
        return this;
    }

    public void setSelectPhoto(SelectFileCallback selectPhoto) {
        this.selectPhoto = selectPhoto;
    }

    private void setFile(File file) {
        this.file = file;
        // 相机和裁剪应用通过 FileProvider 写入这个文件
        fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".selectfile", file);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment == null) {
                fragment = new ResultFragment();
                fragment.util = this;
                FragmentManager manager = activity.getFragmentManager();
                // commitAllowingStateLoss avoids an exception after the activity has saved its
                // state, and executePendingTransactions attaches the fragment before
                // startActivityForResult uses it.
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "打开失败:" + e.getMessage());
            // 回调在 openCamera/openPhoto 之后才设置，所以失败稍后再报
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish(false, 2, "没有可用的应用");
                }
            });
        }
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than RESULT_OK, including a user cancel, ends with code 1.
            finish(false, 1, "已取消");
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            try {
                // A null data Intent also ends up in the catch below and reports code 3.
                copy(data.getData());
            } catch (Exception e) {
                Log.e(TAG, "读取图片失败:" + e.getMessage());
                finish(false, 3, "读取图片失败");
                return;
            }
        }
        // Crop runs once, because its own result skips this branch. Example: a gallery pick with
        // crop goes photo, copy, crop, then success.
        if (crop && requestCode != REQUEST_CROP) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(fileUri, "image/*");
            intent.putExtra("crop", "true");
            // With return-data false, the cropper is asked to write to EXTRA_OUTPUT, the same Uri,
            // replacing the file's content instead of returning a bitmap.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            start(intent, REQUEST_CROP);
            return;
        }
        finish(true, 0, null);
    }

    /**
     * Copies the picked content into the file in 8192-byte chunks, replacing whatever it held.
     */
    private void copy(Uri uri) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void finish(boolean succeed, int errorCode, String errorMessage) {
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragment = null;
        }
        if (selectPhoto == null) {
            return;
        }
        if (succeed) {
            selectPhoto.succeed(file.getAbsolutePath(), fileUri);
        } else {
            selectPhoto.failure(errorCode, errorMessage);
        }
    }

    /**
     * 无界面的 Fragment，只用来接收 startActivityForResult 的结果
     */
    public static class ResultFragment extends Fragment {
        SelectFileUtil util;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, with its util reference, across activity recreation such as
            // rotation.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 进程被回收后重建的 Fragment 没有 util，结果无处可交
            if (util != null) {
                util.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
