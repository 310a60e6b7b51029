package com.raldanor.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageLoader loader = ImageLoader.getInstance();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private byte[] png;
    private String base;

    private static class Result implements ImageRequestListener {
        String path;
        Bitmap bitmap;
        Drawable failed;
        boolean done;

        public boolean onResourceReady(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
            done = true;
            return false;
        }

        public boolean onLoadFailed(Drawable drawable) {
            failed = drawable;
            done = true;
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        loader.clearCache(context, true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Result load(String path, ImageView view, boolean isFromNet, Drawable fallback) throws Exception {
        Result result = new Result();
        loader.loadImage(result, path, view, isFromNet, fallback, 1, "");
        for (int i = 0; i < 500 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.done);
        return result;
    }

    @Test
    public void netImageIsDownloadedCachedAndCleared() throws Exception {
        String url = base + "/img.png";
        ImageView view = new ImageView(context);
        Result first = load(url, view, true, null);
        File disk = loader.getDiskCacheDir(context, loader.md5(url));
        assertEquals(disk.getAbsolutePath(), first.path);
        assertNotNull(first.bitmap);
        assertSame(first.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // memory cache: no second request
        assertSame(first.bitmap, load(url, new ImageView(context), true, null).bitmap);
        assertEquals(1, hits.get());

        loader.clearCacheByPath(context, loader.md5(url), true);
        assertFalse(disk.exists());
        // disk cache: a file already there is used without a request
        String offline = base + "/gone.png";
        new FileOutputStream(loader.getDiskCacheDir(context, loader.md5(offline))).write(png);
        assertNotNull(load(offline, new ImageView(context), true, null).bitmap);

        loader.clearCache(context, true);
        assertFalse(disk.exists());
    }

    @Test
    public void failedLoadShowsFallback() throws Exception {
        ImageView view = new ImageView(context);
        Drawable fallback = new ColorDrawable(0xff888888);
        assertSame(fallback, load(base + "/missing.png", view, true, fallback).failed);
        assertSame(fallback, view.getDrawable());
        // a path the loader refuses shows the fallback at once
        loader.loadImage(null, "null", view = new ImageView(context), true, fallback, 1, "");
        assertSame(fallback, view.getDrawable());
    }

    @Test
    public void localFileIsLoaded() throws Exception {
        File file = new File(context.getFilesDir(), "local.png");
        new FileOutputStream(file).write(png);
        ImageView view = new ImageView(context);
        Result result = load(file.getAbsolutePath(), view, false, null);
        assertEquals(file.getAbsolutePath(), result.path);
        assertSame(result.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
