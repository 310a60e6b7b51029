/*
 * Loads images from local files or http URLs into views off the main thread. It keeps a memory
 * LruCache of decoded bitmaps keyed by the MD5 of path plus tag, and a disk cache of downloaded
 * files named by that same MD5. A loadImage call tags the view, then either posts a cached bitmap
 * to a per-call UI Handler or queues a Runnable built by buildTask. A Looper thread gets one
 * message per queued task, pulls a task in FIFO or LIFO order and hands it to a fixed thread pool,
 * with a counting semaphore holding back dispatch while the pool is busy. Each task decodes or
 * downloads, caches the bitmap and posts an ImgBeanHolder back, where the handler drops results
 * whose view tag no longer matches.
 */
package com.raldanor.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.raldanor.Constants;
import com.raldanor.resloader.ResSetting;

import java.io.File;
import java.io.FileDescriptor;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * One process-wide instance, reached through getInstance; init sets every field, and the caches,
 * queue and threads live as long as the instance.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    /**
     * 单例对象
     */
    private static volatile ImageLoader mInstance;
    /**
     * 图片缓存的核心对象
     */
    private LruCache<String, Bitmap> mLruCache;
    /**
     * Records paths marked as downloading, with the raw path as both key and value. It gets the
     * same maxSize as the bitmap cache, but with no sizeOf override each entry counts as 1, so the
     * limit is an entry count, not bytes.
     */
    private LruCache<String, String> mLruDownloading;
    /**
     * 线程池
     */
    private ExecutorService mThreadPool;
    /**
     * Pool size used by the no-argument getInstance; with one pool thread, queued loads run one at
     * a time.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * 队列的调度方式
     */
    private Type mType = Type.LIFO;
    /**
     * 任务队列
     */
    private LinkedList<Runnable> mTaskQueue;
    /**
     * 后台轮询线程
     */
    private Thread mPoolThread;
    /**
     * Bound to the poll thread's Looper and null until that thread has run Looper.prepare and
     * built it, which is why addTask may have to wait on mSemaphorePoolThreadHandler.
     */
    private Handler mPoolThreadHandler;
    /**
     * 初始值为0的信号量，防止mPoolThreadHandler未初始化完成
     */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);
    /**
     * 数量为线程数的信号量，由于线程池内部也有一个阻塞线程，直接通过线程池取出线程任务实用会存在问题，用一个free的信号量来控制，当线程池处于空闲状态时候在调度
     */
    private Semaphore mSemaphoreThreadPool;
    /**
     * 是否启用磁盘加载缓存，默认缓存
     */
    private boolean isDiskCacheEnable = true;

    /**
     * Order in which getTask picks queued loads: FIFO takes the oldest request and LIFO the
     * newest, so with LIFO the view most recently asked for is served first.
     */
    public enum Type {
        FIFO, LIFO
    }

    /**
     * Private so that instances come only from the getInstance methods.
     */
    private ImageLoader(int threadCount, Type type) {
        init(threadCount, type);
    }

    /**
     * Double-checked locking: the lock ensures only one instance is built, and the volatile field
     * makes the finished instance visible to other threads.
     */
    public static ImageLoader getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(DEFAULT_THREAD_COUNT, Type.LIFO);
                }
            }
        }
        return mInstance;
    }

    /**
     * The arguments take effect only when this call creates the instance; once one exists from
     * either getInstance, they are ignored and that instance is returned.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    /**
     * 进行一些初始化手动
     * 后台轮询线程
     * 获取我们应用的最大内存
     *
     * @param threadCount
     * @param type
     */
    private void init(int threadCount, Type type) {
        //后台轮询线程
        initBackThread();
        //初始化Lrucache
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit, in bytes, is the budget for decoded bitmaps; for a 256 MB
        // limit this gives 32 MB.
        int cacheMemory = maxMemory / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes each entry in bytes to match the byte budget; a 1000-pixel-high bitmap
                // with 4000 row bytes counts as 4,000,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        mLruDownloading = new LruCache<String, String>(cacheMemory);
        /*创建线程池*/
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        // Pending tasks: addTask appends and getTask removes, and both are synchronized on this
        // instance, so the list is not touched by two threads at once.
        mTaskQueue = new LinkedList<>();
        mType = type;
        // One permit per pool thread. The poll thread takes a permit after each dispatch and each
        // task gives one back when done. Once no permit is left the poll thread waits, and tasks
        // added meanwhile stay in mTaskQueue, where getTask's order still decides which goes next.
        mSemaphoreThreadPool = new Semaphore(threadCount);
    }

    /**
     * 后台轮询线程
     */
    private void initBackThread() {
        // Poll thread with its own Looper; its only job is turning addTask messages into pool
        // submissions in queue order, and nothing in this class quits its loop.
        mPoolThread = new Thread() {
            @Override
            public void run() {
                // Looper.prepare must come before the Handler is created, since the no-argument
                // Handler binds to the current thread's Looper.
                Looper.prepare();
                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Any exception from getTask or execute is swallowed so the loop keeps
                        // running. This includes the NoSuchElementException that LinkedList throws
                        // on an empty queue.
                        try {
                            //进行任务取出并执行
                            mThreadPool.execute(getTask());
                        } catch (Exception ignored) {
                        }
                        // Taken after each dispatch. When no permit is left this blocks the poll
                        // thread, and with it all later dispatches, until a task's finally block
                        // releases one.
                        try {
                            //请求一个信号量，这里是一个阻塞操作，与barrier差不多
                            mSemaphoreThreadPool.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                //释放一个信号量
                mSemaphorePoolThreadHandler.release();
                // Blocks here, handling messages for the rest of the thread's life.
                Looper.loop();
            }

        };
        // Started from init without waiting, so the handler may still be null when the first
        // addTask runs.
        mPoolThread.start();
    }

    /**
     * 将图片加入到LruCache
     *
     * @param path
     * @param bitmap
     */
    protected void addBitmapToLruCache(String path, Bitmap bitmap) {
        // Stores under the MD5 of path plus tag, the same key that loadImage reads through
        // getBitmapFromLruCache(path + tag).
        String md5Key = md5(path);
        if (getBitmapFromLruCache(md5Key) == null) {
            // A null bitmap is skipped, since LruCache.put throws on a null value.
            if (bitmap != null)
                mLruCache.put(md5Key, bitmap);
        }
    }

    /**
     * 将正在下载的加入到LruCache
     *
     * @param path
     */
    protected void addDownloadToLruCache(String path) {
        // A path already recorded, or a null path, is not stored again; LruCache rejects null keys
        // and values.
        if (getDownloadFromLruCache(path) == null) {
            if (path != null)
                mLruDownloading.put(path, path);
        }
    }

    /**
     * 根据path在缓存中获取bitmap
     *
     * @param path
     * @return
     */
    private Bitmap getBitmapFromLruCache(String path) {
        // Hashes the string it is given, so callers pass path plus tag, not a ready-made key. A
        // null input hashes to null and returns null before the lookup, which would otherwise
        // throw on a null key.
        String md5Key = md5(path);
        if (TextUtils.isEmpty(md5Key))
            return null;
        return mLruCache.get(md5Key);
    }

    /**
     * 根据上下文引用与uri,得到bitmap(Android Q的时候,用来拿bitmap)
     *
     * @param context
     * @param uri
     * @param options
     * @return
     */
    private Bitmap getBitmapFromUri(Context context, Uri uri, BitmapFactory.Options options) {
        try {
            // Opens the content read-only. Any failure, including a null uri or a missing entry,
            // lands in the catch and yields null.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Decodes with the caller's options, so the inSampleSize set in
            // decodeSampledBitmapFromPath applies here too.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据path在缓存中获取正在下载的记录
     *
     * @param path
     * @return
     */
    private String getDownloadFromLruCache(String path) {
        // Null or empty paths return null without touching the cache.
        if (TextUtils.isEmpty(path))
            return null;
        return mLruDownloading.get(path);
    }

    /**
     * 根据图片的路径获取Uri,
     * Android Q 在不开启存储权限的情况下

     * @param context  上下文对象
     * @param filePath 文件的绝对路径
     * @return content类型的Uri
     */
    private Uri getImageContentUri(Context context, String filePath) {
        // True when the path contains this app's package name, or when the resource settings
        // report isPluginPackageName; such paths get a plain file Uri instead of a MediaStore one.
        boolean otherPkgVisible = filePath.contains(context.getPackageName()) ||
                ResSetting.getInstance().isPluginPackageName();
        // The file-Uri shortcut applies only from Android P on, for a non-empty path that passes
        // the test above; otherwise it falls through to MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(filePath) && otherPkgVisible) {
            Uri uri = Uri.fromFile(new File(filePath));
            if (uri != null) {
                return uri;
            }
            Log.e(TAG,"getImageContentUri : Uri is null");
        }
        // Looks up the MediaStore image row whose DATA column equals this exact path, asking only
        // for its _ID.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            // With no row, an existing file is registered by inserting a row holding only its
            // path, and the insert's Uri is returned. A missing file gives null, which
            // getBitmapFromUri turns into a null bitmap.
            if (new File(filePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }

        }
    }


    /**
     * 按目标宽高采样解码图片，Android Q 及以上且targetSdkVersion不低于29时通过Uri读取
     */
    protected Bitmap decodeSampledBitmapFromPath(String pathName, int reqWidth, int reqHeight, Context context) {
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no bitmap and only fills outWidth and outHeight
        // in options. It reads the path directly even when the second pass goes through a Uri.
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // The Uri route is taken only when both the device and the app's targetSdkVersion are Q or
        // later; otherwise decodeFile runs with the same options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            // Android Q 及以上
            Uri uri = getImageContentUri(context, pathName);
            return getBitmapFromUri(context, uri, options);
        } else {
            // Android Q 以下
            return BitmapFactory.decodeFile(pathName, options);
        }

    }

    /**
     * 将图片的path和imageview进行绑定
     *
     * @param path
     * @param imageView
     * @param bm
     */
    private void refreshBitmap(final String path, final View imageView,
                               Bitmap bm, Handler uiHandler) {
        // Message.obtain reuses pooled messages. what is 1 here and 2 for drawables, though the
        // handlers in loadImage read only obj.
        Message message = Message.obtain();
        message.what = 1;
        ImgBeanHolder holder = new ImgBeanHolder();
        holder.bitmap = bm;
        holder.path = path;
        holder.imageView = imageView;
        message.obj = holder;
        // Goes to the Handler made in loadImage, so the view is touched on that Handler's thread
        // and not on the pool thread that calls this.
        uiHandler.sendMessage(message);
    }

    /**
     * 将图片的path和imageview进行绑定
     *
     * @param path
     * @param imageView
     * @param drawable
     * @param uiHandler
     */
    private void refreshDrawable(final String path, final View imageView,
                                 Drawable drawable, Handler uiHandler) {
        // Carries only the fallback drawable with bitmap left null; the handler's file-existence
        // check still decides whether onResourceReady or onLoadFailed runs.
        Message message = Message.obtain();
        message.what = 2;
        ImgBeanHolder holder = new ImgBeanHolder();
        holder.drawable = drawable;
        holder.path = path;
        holder.imageView = imageView;
        message.obj = holder;
        uiHandler.sendMessage(message);
    }

    /**
     * 构建加载任务
     */
    private Runnable buildTask(String path, View imageView, boolean isFromNet, Drawable drawable, int multiple, Handler uiHandler) {
        // An empty tag makes keys equal to the MD5 of the bare path. This matches loadImage
        // variants that tag the view with path alone.
        return buildTask(path, imageView, isFromNet, drawable, multiple, "", uiHandler);
    }

    /**
     * Builds the work for one request. The disk file name md5(path + otherTag) and the memory key
     * path + otherTag must match what loadImage's handler and cache lookup use, or hits and
     * results are missed.
     */
    private Runnable buildTask(final String path, final View imageView, final boolean isFromNet, final Drawable drawable, final int multiple, final String otherTag, final Handler uiHandler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = null;
                    // ImageView targets get a bitmap decoded for the view's size; any other View
                    // only gets the file ensured on disk and a message about it.
                    if (imageView instanceof ImageView) {
                        if (isFromNet) {
                            // The cache file is named by the MD5 of URL plus tag, so the same URL
                            // under two tags is stored as two files.
                            File file = getDiskCacheDir(imageView.getContext(), md5(path + otherTag));
                            if (file.exists())// 如果在缓存文件中发现
                            {
                                Log.e(TAG, "find image :" + path + " in disk cache .");
                                // A cached file skips the network and is decoded at view size
                                // times multiple.
                                bm = loadImageFromLocal(file.getAbsolutePath(), (ImageView) imageView, multiple);
                            } else {
                                // With disk caching on, the image is downloaded into the cache
                                // file and then decoded from it. If the download fails, bm stays
                                // null.
                                if (isDiskCacheEnable) {// 检测是否开启硬盘缓存
                                    boolean downloadState = DownloadImgUtils.downloadImgByUrl(
                                            path, file);
                                    if (downloadState)// 如果下载成功
                                    {
                                        Log.e(TAG, "download image :" + path + " to disk cache . path is " + file.getAbsolutePath());
                                        bm = loadImageFromLocal(file.getAbsolutePath(),
                                                (ImageView) imageView, multiple);
                                    }
                                } else// 直接将图片从网络以流加载到内存
                                {
                                    Log.e(TAG, "load image :" + path + " to memory.");
                                    // Decodes from the network through DownloadImgUtils, which is
                                    // handed the view instead of a cache file.
                                    bm = DownloadImgUtils.downloadImgByUrl(path, (ImageView) imageView);
                                }
                            }
                        } else {
                            // A local path is decoded in place, at view size times multiple.
                            bm = loadImageFromLocal(path, (ImageView) imageView, multiple);
                        }

                        // The fallback drawable is used only when nothing decoded and a drawable
                        // was given. A null bitmap with no drawable still takes the else branch,
                        // where addBitmapToLruCache skips it and the handler gets bm null.
                        if (bm == null && drawable != null) {
                            refreshDrawable(path, imageView, drawable, uiHandler);
                        } else {
                            // 2、加入到缓存中
                            addBitmapToLruCache(path + otherTag, bm);
                            // 3、在UI线程给imageview设置图片
                            refreshBitmap(path, imageView, bm, uiHandler);
                        }
                    } else {
                        // Downloads into the cache file when it is absent. The result flag is not
                        // read; the existence check below decides the outcome.
                        if (isFromNet) {
                            File file = getDiskCacheDir(imageView.getContext(), md5(path + otherTag));
                            if (file == null || !file.exists()) {
                                DownloadImgUtils.downloadImgByUrl(path, file);
                            }
                        }

                        // Computed again for every path, local ones included, so for a
                        // non-ImageView local load this checks the cache directory, not the source
                        // file.
                        File file = getDiskCacheDir(imageView.getContext(), md5(path + otherTag));
                        if (file != null && file.exists()) {
                            // Sends a null bitmap; the handler then gives onResourceReady only a
                            // file path, since these views never get a decoded bitmap.
                            refreshBitmap(path, imageView, null, uiHandler);
                        } else {
                            refreshDrawable(path, imageView, drawable, uiHandler);
                        }
                    }
                } finally {
                    // This release must run exactly once per task, on every path, a thrown
                    // exception included. Without it the poll thread stays blocked in acquire
                    // and no further queued task is dispatched.
                    mSemaphoreThreadPool.release();
                }
            }

        };
        return runnable;
    }

    /**
     * 按ImageView显示大小乘以倍数，采样压缩本地图片
     */
    private Bitmap loadImageFromLocal(final String path, final ImageView imageView, int multiple) {
        // The requested size is the view's size times multiple. For example, a 200×100 view with
        // multiple 2 asks for 400×200.
        // 1、获得图片需要显示的大小
        ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
        // 2、压缩图片
        return decodeSampledBitmapFromPath(path, imageSize.width * multiple,
                imageSize.height * multiple, imageView.getContext());
    }

    /**
     * 从任务队列取出一个方法
     *
     * @return
     */
    private synchronized Runnable getTask() {
        // FIFO: removeFirst takes the oldest waiting request.
        if (mType == Type.FIFO) {
            // getFirst and getLast throw NoSuchElementException on an empty list instead of
            // returning null. The null checks only catch a stored null entry, and the poll handler
            // swallows the exception.
            if (mTaskQueue.getFirst() != null) {
                return mTaskQueue.removeFirst();
            }
        } else if (mType == Type.LIFO) {
            // LIFO: removeLast takes the newest request. If tasks A, B and C wait, added in that
            // order, C is dispatched first.
            if (mTaskQueue.getLast() != null) {
                return mTaskQueue.removeLast();
            }
        }
        // Reached only if the chosen end holds null; execute(null) then throws in the poll
        // handler, which swallows it.
        return null;
    }

    /**
     * Queues the task first, then sends one message, so the poll thread dispatches one task for
     * each call.
     */
    private synchronized void addTask(Runnable runnable) {
        mTaskQueue.add(runnable);
        try {
            // The first calls may arrive before the poll thread has built its Handler, so they
            // wait for the single permit it releases right after. Once the field is set, later
            // calls skip the wait.
            if (mPoolThreadHandler == null)
                mSemaphorePoolThreadHandler.acquire();
        } catch (InterruptedException e) {
        }
        // The poll handler ignores the what value, 0x110, and dispatches a task on any message.
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }

    /**
     * 获取缓存文件的地址,LOG_PIC_PATH分类在LOG目录下
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        // isExternalStorageLegacy exists only from Q on. The try guards the call, and storageState
        // stays false if it throws.
        boolean storageState = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storageState = Environment.isExternalStorageLegacy();
            }
        } catch (Exception ignored) {
        }
        String cachePath;
        // Under scoped storage (Q or later and not legacy) the cache goes under the app's external
        // Documents files dir. Otherwise it uses the external cache dir when media is mounted,
        // else internal cache. Each gets the Constants.LOG_PIC_PATH subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !storageState) {
            // Android Q 及以上
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Constants.LOG_PIC_PATH;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cachePath = context.getExternalCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            } else {
                cachePath = context.getCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            }
        }
        // Folder creation failures are ignored.
        try {
            File file = new File(cachePath);
            if (!file.exists())
                file.mkdirs();
        } catch (Exception ignored) {
        }
        // Only names a file inside the folder, for example a 32-character MD5; the file is not
        // created, so callers check exists().
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 释放资源
     *
     * @param context
     */
    public void clearCache(Context context, boolean isClearLruCache) {
        // Repeats getDiskCacheDir's folder choice so it works on the same directory.
        boolean storageState = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storageState = Environment.isExternalStorageLegacy();
            }
        } catch (Exception ignored) {
        }
        String cachePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !storageState) {
            // Android Q 及以上
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Constants.LOG_PIC_PATH;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cachePath = context.getExternalCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            } else {
                cachePath = context.getCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            }
        }
        // Full clear: drops every bitmap from memory and deletes the whole cache folder, leaving
        // mLruDownloading as it is.
        if (isClearLruCache && mLruCache != null) {
            if (mLruCache.size() > 0) {
                mLruCache.evictAll();
            }
            try {
                FileUtil.delDir(cachePath, true);
            } catch (Exception ignored) {
            }
        } else {
            // 删除缓存目录下不在内存缓存中的文件
            File file = new File(cachePath);
            // listFiles gives null when the folder is missing or unreadable, and then nothing is
            // done.
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File fileItem : files) {
                if (fileItem != null)
                    if (fileItem.isDirectory()) {
                        FileUtil.delDir(fileItem.getAbsolutePath(), true);
                    } else {
                        // Disk file names are the same MD5 strings used as memory-cache keys, so a
                        // file whose bitmap is still in memory is kept and the rest are deleted.
                        // The get also marks that entry as recently used.
                        if (mLruCache.get(fileItem.getName()) == null) {
                            FileUtil.delFile(fileItem.getAbsolutePath());
                        }
                    }
            }
        }
    }

    /**
     * 根据path清除缓存
     *
     * @param context
     * @param path
     * @param isClearLruCache
     */
    public void clearCacheByPath(Context context, String path, boolean isClearLruCache) {
        // A null or empty path does nothing. The path is used unchanged as memory key, downloading
        // key and disk file name.
        if (!TextUtils.isEmpty(path)) {
            if (isClearLruCache && mLruCache != null) {
                if (mLruCache.size() > 0) {
                    mLruCache.remove(path);
                }
            }
            if (mLruDownloading != null) {
                if (mLruDownloading.size() > 0) {
                    mLruDownloading.remove(path);
                }
            }
            // getDiskCacheDir also creates the cache folder if it is missing, even when no file is
            // then deleted.
            File file = getDiskCacheDir(context, path);
            if (file != null) {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * MD5摘要，输出小写十六进制字符串
     *
     * @param str
     * @return
     */
    public String md5(String str) {
        // Null input gives null, which getBitmapFromLruCache treats as a miss.
        if (str == null) {
            return null;
        }
        char md5string[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform's default charset, so the hash of a non-ASCII path
            // depends on it.
            byte[] btInput = str.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            // Each digest byte becomes two hex chars, 32 in all for MD5's 16 bytes. The byte is
            // sign-extended to int, but >>> 4 & 0xf keeps only its high nibble: byte 0xAB (-85)
            // gives 0xA, then 0xB, so "ab".
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                buf[k++] = md5string[byte0 >>> 4 & 0xf];
                buf[k++] = md5string[byte0 & 0xf];
            }

            return new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("出错啦啊啊啊啊");
        }
        // Reached only if MessageDigest offers no MD5; callers then get null.
        return null;
    }

    /**
     * Hex-encodes bytes through Integer.toHexString. 0xFF & b turns byte -1 into 255, giving "ff",
     * and a one-digit result such as "5" is padded to "05".
     */
    public String bytes2hex02(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {// 每个字节8位，转为2个16进制位
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }

        return sb.toString();

    }

    /**
     * Accepts a path only if it is non-empty, is not the word "null" in any case or with
     * surrounding spaces, and for network loads starts with "http". Otherwise an ImageView just
     * gets the drawable, if one is given.
     */
    public void loadImage(ImageRequestListener requestListener, String path, View imageView, boolean isFromNet, Drawable drawable, int multiple, final String otherTag) {
        // 加载图片
        // 图片的显示：涉及UI和图片的压缩
        // 1、获得图片需要显示的大小
        // 2、压缩图片
        // 3、把图片加入到缓存
        if (!TextUtils.isEmpty(path)
                && !path.toLowerCase().trim().equals("null")
                && (!isFromNet || path.startsWith("http"))) {
            // Tagged before any async work. If the view is reused for another request, the earlier
            // request's result fails the handler's tag check and is dropped.
            imageView.setTag(path + otherTag);
            // A fresh Handler per call, bound to the calling thread's Looper, so this must run on
            // a thread with a Looper, normally the main one. It captures requestListener, otherTag
            // and isFromNet.
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bm = holder.bitmap;
                    Drawable drawable = holder.drawable;
                    View imageView = holder.imageView;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path + otherTag)) {
                        String path1 = null;
                        // Decides the outcome by a file: the disk cache file for network loads,
                        // the source file for local ones. path1 is that file's absolute path.
                        File file = isFromNet ? getDiskCacheDir(imageView.getContext(), md5(path + otherTag)) : new File(path);
                        if (file != null && file.exists()) {
                            path1 = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(path1)) {
                            // Success is judged by whether the disk cache file (or, for a local
                            // load, the file itself) exists, not by bm.
                            // A listener returning true takes over display, and the view is left
                            // unchanged.
                            if (requestListener == null || !requestListener.onResourceReady(path1, bm)) {
                                if (imageView instanceof ImageView && bm != null) {
                                    ((ImageView) imageView).setImageBitmap(bm);
                                }
                            }

                        } else {
                            // A listener returning true from onLoadFailed handles the failure
                            // itself; otherwise an ImageView shows the drawable if one is set.
                            if (requestListener == null || !requestListener.onLoadFailed(drawable)) {
                                if (imageView instanceof ImageView && drawable != null) {
                                    ((ImageView) imageView).setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            };

            // Even a memory hit goes through the handler, so the bitmap is set asynchronously and
            // passes the same tag and file checks.
            Bitmap bm = getBitmapFromLruCache(path + otherTag);
            if (bm != null) {// 有缓存图片
                refreshBitmap(path, imageView, bm, uiHandler);
            } else {
                // On a miss the task is queued for the poll thread and later posts back through
                // this same handler.
                addTask(buildTask(path, imageView, isFromNet, drawable, multiple, otherTag, uiHandler));
            }
        } else if (drawable != null && imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(drawable);
        }


    }

    /**
     * The main overload with no listener.
     */
    public void loadImage(String path, View imageView, boolean isFromNet, Drawable drawable, int multiple, String otherTag) {
        loadImage(null, path, imageView, isFromNet, drawable, multiple, otherTag);
    }

    public void loadImage(String path, View imageView, boolean isFromNet, Drawable drawable, int multiple) {
        loadImage(null, path, imageView, isFromNet, drawable, multiple, "");
    }

    public void loadImage(String path, ImageView imageView, boolean isFromNet, Drawable drawable, int multiple) {
        // Goes through the listener overload, which adds an empty tag.
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, drawable, multiple);
    }

    /*** 
     * imageview
     * @param path
     * @param imageView
     * @param isFromNet
     * @param drawable
     * @param multiple
     */
    public void loadImage(ImageRequestListener requestListener, String path, View imageView, boolean isFromNet, Drawable drawable, int multiple) {
        // Empty tag, so the view tag and the cache keys come from the bare path.
        loadImage(requestListener, path, imageView, isFromNet, drawable, multiple, "");
    }

    /*** 加载
     * @param path
     * @param imageView
     * @param isFromNet
     */
    public void loadImage(ImageRequestListener requestListener, String path, View imageView,
                          boolean isFromNet, int multiple, final String tag) {
        // 加载图片
        // 图片的显示：涉及UI和图片的压缩
        // 1、获得图片需要显示的大小
        // 2、压缩图片
        // 3、把图片加入到缓存
        if (!TextUtils.isEmpty(path)
                && !path.toLowerCase().trim().equals("null")
                && (!isFromNet || path.startsWith("http"))) {
            // This overload has no fallback drawable: an invalid path leaves the view as it is,
            // and onLoadFailed receives null.
            imageView.setTag(path + tag);
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bm = holder.bitmap;
                    Drawable drawable = holder.drawable;
                    View imageView = holder.imageView;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path + tag)) {
                        String path1 = null;
                        File file = isFromNet ? getDiskCacheDir(imageView.getContext(), md5(path + tag)) : new File(path);
                        if (file != null && file.exists()) {
                            path1 = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(path1)) {
                            if (requestListener == null || !requestListener.onResourceReady(path1, bm)) {
                                if (imageView instanceof ImageView && bm != null) {
                                    ((ImageView) imageView).setImageBitmap(bm);
                                }
                            }
                        } else {
                            if (requestListener == null || !requestListener.onLoadFailed(drawable)) {
                                if (imageView instanceof ImageView && drawable != null) {
                                    ((ImageView) imageView).setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            };

            Bitmap bm = getBitmapFromLruCache(path + tag);
            if (bm != null) {// 有缓存图片
                refreshBitmap(path, imageView, bm, uiHandler);
            } else {
                // buildTask gets a null drawable, so a failed ImageView decode still goes through
                // refreshBitmap with a null bitmap.
                addTask(buildTask(path, imageView, isFromNet, null, multiple, tag, uiHandler));
            }
        }


    }

    /**
     * 加载
     *
     * @param path     uri
     * @param imageView
     * @param isFromNet 是否来自网络
     */
    public void loadImage(ImageRequestListener requestListener, String path, View imageView, boolean isFromNet, String tag) {
        // 加载图片
        // 图片的显示：涉及UI和图片的压缩
        // 1、获得图片需要显示的大小
        // 2、压缩图片
        // 3、把图片加入到缓存
        if (!TextUtils.isEmpty(path)
                && !path.toLowerCase().trim().equals("null")
                && (!isFromNet || path.startsWith("http"))) {
            // Same flow as the overload above, with multiple fixed at 1, so images are decoded for
            // the view's own size.
            imageView.setTag(path + tag);
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bm = holder.bitmap;
                    Drawable drawable = holder.drawable;
                    View imageView = holder.imageView;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path + tag)) {
                        String path1 = null;
                        File file = isFromNet ? getDiskCacheDir(imageView.getContext(), md5(path + tag)) : new File(path);
                        if (file != null && file.exists()) {
                            path1 = file.getAbsolutePath();

                        }
                        if (!TextUtils.isEmpty(path1)) {
                            if (requestListener == null || !requestListener.onResourceReady(path1, bm)) {
                                if (imageView instanceof ImageView && bm != null) {
                                    ((ImageView) imageView).setImageBitmap(bm);
                                }
                            }
                        } else {
                            if (requestListener == null || !requestListener.onLoadFailed(drawable)) {
                                if (imageView instanceof ImageView && drawable != null) {
                                    ((ImageView) imageView).setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            };


            Bitmap bm = getBitmapFromLruCache(path + tag);
            if (bm != null) {// 有缓存图片
                refreshBitmap(path, imageView, bm, uiHandler);
            } else {
                addTask(buildTask(path, imageView, isFromNet, null, 1, tag, uiHandler));
            }
        }
    }

    public void loadImage(ImageRequestListener requestListener, String path, View imageView, boolean isFromNet) {
        // 加载图片
        // 图片的显示：涉及UI和图片的压缩
        // 1、获得图片需要显示的大小
        // 2、压缩图片
        // 3、把图片加入到缓存
        if (!TextUtils.isEmpty(path)
                && !path.toLowerCase().trim().equals("null")
                && (!isFromNet || path.startsWith("http"))) {
            // The view is tagged with the bare path, and the six-argument buildTask adds an empty
            // tag, so every key here is md5(path).
            imageView.setTag(path);
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bm = holder.bitmap;
                    Drawable drawable = holder.drawable;
                    View imageView = holder.imageView;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path)) {
                        String path1 = null;
                        File file = isFromNet ? getDiskCacheDir(imageView.getContext(), md5(path)) : new File(path);
                        if (file != null && file.exists()) {
                            path1 = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(path1)) {
                            if (requestListener == null || !requestListener.onResourceReady(path1, bm)) {
                                if (imageView instanceof ImageView && bm != null) {
                                    ((ImageView) imageView).setImageBitmap(bm);
                                }
                            }

                        } else {
                            if (requestListener == null || !requestListener.onLoadFailed(drawable)) {
                                if (imageView instanceof ImageView && drawable != null) {
                                    ((ImageView) imageView).setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            };

            // Looks up md5(path), the key the task will store under.
            Bitmap bm = getBitmapFromLruCache(path);
            if (bm != null) {// 有缓存图片
                refreshBitmap(path, imageView, bm, uiHandler);
            } else {
                addTask(buildTask(path, imageView, isFromNet, null, 1, uiHandler));
            }
        }
    }

    /**
     * Same as the previous overload, but with a caller-chosen size multiple passed to buildTask.
     */
    public void loadImage(ImageRequestListener requestListener, String path, View imageView, boolean isFromNet, int multiple) {
        // 加载图片
        // 图片的显示：涉及UI和图片的压缩
        // 1、获得图片需要显示的大小
        // 2、压缩图片
        // 3、把图片加入到缓存
        if (!TextUtils.isEmpty(path)
                && !path.toLowerCase().trim().equals("null")
                && (!isFromNet || path.startsWith("http"))) {
            imageView.setTag(path);
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bm = holder.bitmap;
                    Drawable drawable = holder.drawable;
                    View imageView = holder.imageView;
                    String path = holder.path;
                    // 将path与getTag存储路径进行比较
                    if (imageView.getTag().toString().equals(path)) {
                        String path1 = null;
                        File file = isFromNet ? getDiskCacheDir(imageView.getContext(), md5(path)) : new File(path);
                        if (file != null && file.exists()) {
                            path1 = file.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(path1)) {
                            if (requestListener == null || !requestListener.onResourceReady(path1, bm)) {
                                if (imageView instanceof ImageView && bm != null) {
                                    ((ImageView) imageView).setImageBitmap(bm);
                                }
                            }

                        } else {
                            if (requestListener == null || !requestListener.onLoadFailed(drawable)) {
                                if (imageView instanceof ImageView && drawable != null) {
                                    ((ImageView) imageView).setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            };

            Bitmap bm = getBitmapFromLruCache(path);
            if (bm != null) {// 有缓存图片
                refreshBitmap(path, imageView, bm, uiHandler);
            } else {
                addTask(buildTask(path, imageView, isFromNet, null, multiple, uiHandler));
            }
        }
    }

    public void loadImage(String path, View view, boolean isFromNet, String tag) {
        // No listener; View targets other than ImageView only get the file ensured on disk.
        loadImage(null, path, view, isFromNet, tag);
    }

    public void loadImage(String path, ImageView imageView, boolean isFromNet, String tag) {
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, tag);
    }

    public void loadImage(String path, ImageView imageView, boolean isFromNet) {
        loadImage((ImageRequestListener) null, path, imageView, isFromNet);
    }

    public void loadImage(String path, View view, boolean isFromNet) {
        loadImage((ImageRequestListener) null, path, view, isFromNet);
    }

    public void loadImage(String path, ImageView imageView,
                          boolean isFromNet, int multiple) {
        // No listener, no tag, no fallback drawable.
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, multiple);
    }

    public void loadImage(String path, ImageView imageView,
                          boolean isFromNet, int multiple, String tag) {
        // No listener; the tag is appended to the path for the view tag and the cache keys.
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, multiple, tag);
    }

    public void loadImage(String path, View imageView,
                          boolean isFromNet, int multiple, String tag) {
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, multiple, tag);
    }

    public void loadImage(String path, View imageView, boolean isFromNet, int multiple) {
        loadImage((ImageRequestListener) null, path, imageView, isFromNet, multiple);
    }

    /**
     * Carries one result from a pool thread to a loadImage handler. bitmap or drawable may be
     * null, and path is the untagged request path, which the handler joins with its own tag.
     */
    private class ImgBeanHolder {
        Bitmap bitmap;
        Drawable drawable;
        View imageView;
        String path;
    }
}
