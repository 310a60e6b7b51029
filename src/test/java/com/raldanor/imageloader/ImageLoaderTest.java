/*
 * Checks the shared image loader against a local HTTP server that each test starts on a free port.
 * The server serves a generated PNG at one path and a body cut off halfway at another. Most tests
 * go through the load helper, which starts a load and then polls the listener while running the
 * main looper. They then check the bitmap, the view's drawable, the disk cache file named by the
 * md5 of the path, and how many requests the server saw. setUp empties both caches first, because
 * the loader is a singleton and would otherwise carry cached images from one test into the next.
 */
package com.raldanor.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * The loader's cache directories and the test's local files all live under this Robolectric
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single loader instance serves every test, so any state it holds outlives a test unless
     * setUp clears it.
     */
    private final ImageLoader loader = ImageLoader.getInstance();
    /**
     * Counts requests to /img.png only, so a count of 1 after two loads proves that the second
     * load made no request.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    /**
     * The handler reads this field on each request, so assigning a new array changes what /img.png
     * serves without restarting the server.
     */
    private byte[] png;
    private String base;

    /**
     * Records which listener callback ran, and with what, and sets done so that the polling loop
     * in load can stop.
     */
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
        // An 8x8 ARGB bitmap compressed at quality 100 gives a small but valid PNG for the server
        // to return.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            // The declared length matches the body, so the client reads a complete image.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.createContext("/cut.png", exchange -> {
            // the connection drops halfway through the body
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png, 0, png.length / 2);
            exchange.getResponseBody().flush();
            // The exception leaves the handler before the chunked stream is finished, so the
            // client gets half the bytes and then a broken stream.
            throw new IOException("cut");
        });
        server.start();
        // Built from the port the server actually bound, because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // With true, the disk files go as well as the memory cache; the asserts after clearCache
        // in the first test show the file gone.
        loader.clearCache(context, true);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Starts a load and polls up to 500 times at 10 ms each, about 5 seconds, so a load that never
     * calls back fails the assert instead of returning an empty Result.
     */
    private Result load(String path, ImageView view, boolean isFromNet, Drawable fallback) throws Exception {
        Result result = new Result();
        loader.loadImage(result, path, view, isFromNet, fallback, 1, "");
        for (int i = 0; i < 500 && !result.done; i++) {
            Thread.sleep(10);
            // Robolectric's main looper does not run on its own, so callbacks the loader posts to
            // it run only when it is idled here.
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
        // The listener reports the disk cache file rather than the URL, which shows that the
        // download is written to disk and decoded from there.
        File disk = loader.getDiskCacheDir(context, loader.md5(url));
        assertEquals(disk.getAbsolutePath(), first.path);
        assertNotNull(first.bitmap);
        // The view shows the very same Bitmap object that the listener received.
        assertSame(first.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // memory cache: no second request
        assertSame(first.bitmap, load(url, new ImageView(context), true, null).bitmap);
        // A single request for two loads of the same URL means the second one came from memory.
        assertEquals(1, hits.get());

        // Removes the cache entry of this one URL by its md5 key.
        loader.clearCacheByPath(context, loader.md5(url), true);
        assertFalse(disk.exists());
        // disk cache: a file already there is used without a request
        String offline = base + "/gone.png";
        // The server has no handler for /gone.png, so a bitmap can only come from this file
        // written into the cache beforehand.
        new FileOutputStream(loader.getDiskCacheDir(context, loader.md5(offline))).write(png);
        assertNotNull(load(offline, new ImageView(context), true, null).bitmap);

        loader.clearCache(context, true);
        assertFalse(disk.exists());
    }

    @Test
    public void failedLoadShowsFallback() throws Exception {
        ImageView view = new ImageView(context);
        Drawable fallback = new ColorDrawable(0xff888888);
        // /missing.png has no handler, so the server answers with an error; the listener gets the
        // same fallback object and the view shows it.
        assertSame(fallback, load(base + "/missing.png", view, true, fallback).failed);
        assertSame(fallback, view.getDrawable());
        // a download cut short is a failure, and leaves no file behind to be taken as the image
        assertSame(fallback, load(base + "/cut.png", new ImageView(context), true, fallback).failed);
        // No cache file remains under the md5 of the cut URL after the failed download.
        assertFalse(loader.getDiskCacheDir(context, loader.md5(base + "/cut.png")).exists());
        // a path the loader refuses shows the fallback at once
        loader.loadImage(null, "null", view = new ImageView(context), true, fallback, 1, "");
        assertSame(fallback, view.getDrawable());
    }

    @Test
    public void localFileIsLoaded() throws Exception {
        // A file in the app's own files directory, loaded with isFromNet set to false.
        File file = new File(context.getFilesDir(), "local.png");
        new FileOutputStream(file).write(png);
        ImageView view = new ImageView(context);
        Result result = load(file.getAbsolutePath(), view, false, null);
        // For a local file, the path reported to the listener is the file's own path.
        assertEquals(file.getAbsolutePath(), result.path);
        assertSame(result.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void bigNetImageDecodesInMemory() throws Exception {
        // 300x300 random pixels from a fixed seed give the same large, hard-to-compress PNG on
        // every run.
        int[] pixels = new int[300 * 300];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Calls the download utility directly with a view that has never been laid out; a width of
        // 300 shows the image decoded at its full source size.
        Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(base + "/img.png", new ImageView(context));
        assertEquals(300, bitmap.getWidth());
    }

    /** MediaStore: answers queries with cursor, and refuses files outside its folders as Android 11+ does */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the cursor before
         * each query and checks afterwards that it was closed.
         */
        static MatrixCursor cursor;
        /**
         * Counts insert attempts, each of which throws, so the test can wait until both background
         * loads have tried one.
         */
        static final AtomicInteger inserts = new AtomicInteger();
        public boolean onCreate() { return true; }
        /**
         * Returns the one prepared cursor for any query, whatever the URI or selection.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return cursor; }
        public Uri insert(Uri uri, ContentValues values) {
            inserts.incrementAndGet();
            throw new IllegalArgumentException("not in a primary directory");
        }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fileOutsideAppGoesThroughMediaStore() throws Exception {
        // Registers the provider under the media authority, so the loader's MediaStore calls reach
        // Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // A file in a public external directory, outside the app's own folders, which sends the
        // decode through MediaStore.
        File file = new File(Environment.getExternalStoragePublicDirectory("Game"), "a.png");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).write(png);
        Media.cursor = new MatrixCursor(new String[]{"_id"});
        // A single row with _id 7 stands for the file being found in MediaStore.
        Media.cursor.addRow(new Object[]{7});
        loader.decodeSampledBitmapFromPath(file.getPath(), 8, 8, context);
        assertTrue(Media.cursor.isClosed());
        // not in MediaStore: the cursor is closed too, and loads whose insert fails don't stop later loads
        Media.cursor = new MatrixCursor(new String[]{"_id"});
        Media.inserts.set(0);
        loader.loadImage(file.getPath(), new ImageView(context), false);
        loader.loadImage(file.getPath(), new ImageView(context), false);
        // Waits up to about 5 seconds for both inserts to be tried, and goes on either way.
        for (int i = 0; i < 500 && Media.inserts.get() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(Media.cursor.isClosed());
        // Runs an ordinary local load afterwards to show that the loader still works after two
        // failed inserts.
        localFileIsLoaded();
    }

    @Test
    public void copyFolderByCoverKeepsNestedFilesUnlessCovering() throws Exception {
        // Both folders have a sub folder, so the copy has to go down a level to reach a.txt.
        File src = new File(context.getFilesDir(), "src/sub"), to = new File(context.getFilesDir(), "to/sub");
        src.mkdirs();
        to.mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "new".getBytes());
        Files.write(new File(to, "a.txt").toPath(), "old".getBytes());
        // With false, the existing a.txt keeps its old text; with true, the later call overwrites
        // it.
        FileUtil.copyFolderByCover(src.getParent(), to.getParent(), false);
        assertEquals("old", new String(Files.readAllBytes(new File(to, "a.txt").toPath())));
        FileUtil.copyFolderByCover(src.getParent(), to.getParent(), true);
        assertEquals("new", new String(Files.readAllBytes(new File(to, "a.txt").toPath())));
    }
}
