/*
 * Returns the photo folder under the app's private files directory and creates it when absent;
 * mkdirs' result is ignored, so an existing folder passes through.
 */
package com.norlatro.layout.util;

import android.content.Context;

import java.io.File;

public class FileUtil2 {

    /**
     * 拍照和选图的存放目录（应用私有目录下的 photo/，由 FileProvider 共享给相机和裁剪应用）
     */
    public static File getPhotoDir(Context context) {
        File dir = new File(context.getFilesDir(), "photo");
        dir.mkdirs();
        return dir;
    }
}
