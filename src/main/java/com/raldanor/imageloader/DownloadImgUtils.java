package com.raldanor.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
    /**
     * 从给定URL地址下载图片
     *
     * @param urlStr    图片地址
     * @param imageView 用于计算采样大小的ImageView
     * @return Bitmap 根据URL地址下载的图片
     */
    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
        InputStream in = null;
        Bitmap bmp = null;
        try {
            URL url = new URL(urlStr);
            //设置连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConn.getInputStream());
            // Marks the start so reset can rewind after the bounds pass, however far that pass
            // reads; the buffer grows to hold what it reads.
            in.mark(Integer.MAX_VALUE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, so the sample size is chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
            // The sample size comes from the ImageView's size. For example, with inSampleSize 2 a
            // 2000x1000 image decodes as 1000x500.
            options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, imageSize.width, imageSize.height);
            options.inJustDecodeBounds = false;
            in.reset();
            //InputStream转Bitmap
            bmp = BitmapFactory.decodeStream(in, null, options);
            urlConn.disconnect();//关闭连接
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        // Null on any failure: a bad URL, a network error or undecodable data.
        return bmp;
    }

    /**
     * 从给定URL地址下载图片
     *
     * @param urlStr 图片地址
     * @param file   本地文件
     * @return 是否下载成功
     */
    public static boolean downloadImgByUrl(String urlStr, File file) {
        // Copies the response body to file in 512-byte chunks. Returns true only after the whole
        // body has been written and flushed.
        InputStream in = null;
        FileOutputStream fout = null;
        boolean result = false;

        try {
            URL url = new URL(urlStr);
            //设置连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            in = urlConn.getInputStream();
            // An existing file is truncated here; a failed download deletes the partial file
            // and returns false.
            fout = new FileOutputStream(file);
            int count = 0;
            byte buf[] = new byte[512];
            while ((count = in.read(buf)) != -1) {
                fout.write(buf, 0, count);
            }
            fout.flush();


            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (fout != null)
                    fout.close();
            } catch (IOException e) {
            }
            if (!result && fout != null)
                file.delete();
        }
        return result;

    }
}
