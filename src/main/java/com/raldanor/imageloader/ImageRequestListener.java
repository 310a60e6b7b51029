/*
 * Two outcomes of a load: the decoded bitmap with its path, or a failure drawable; each returns
 * whether it handled the result.
 */
package com.raldanor.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 图片加载结果回调，返回true表示已自行处理，ImageLoader不再设置到ImageView
 */
public interface ImageRequestListener {

    boolean onResourceReady(String path, Bitmap bitmap);

    boolean onLoadFailed(Drawable drawable);
}
