/*
 * Runs HttpTask's GET and POST forms, plus Helper's MD5 and exit helpers, against contexts of a
 * JDK HttpServer on a free loopback port. The contexts cover the following network cases: an echo
 * of method, raw query and body; a connection dropped once before echoing; a body cut short; and a
 * connection that is always dropped. Responses reach a listener that appends them to results, and
 * await() polls the main looper until one arrives, which requires HttpTask to deliver its
 * callbacks there. The shared dropped counter counts unanswered closes, which lets the tests count
 * attempts.
 */
package com.pellalix.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.pellalix.MainActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// Helper and HttpTask run from the started MainActivity; HttpTask against a loopback server
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;
    /**
     * The /flaky and /drop contexts increment this counter. /flaky drops only the connection that
     * finds it at 0.
     */
    private final AtomicInteger dropped = new AtomicInteger();
    private final List<String> results = new ArrayList<>();
    private final HttpListener listener = new HttpListener() {
        @Override
        public void onResponse(String msg) {
            results.add(msg);
        }

        @Override
        public void onCancelled() {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "METHOD query body" on one line
        HttpHandler echo = ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawQuery is null when the URL has no query, so a POST to /echo is echoed as "POST
            // null <body>".
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        };
        server.createContext("/echo", echo);
        // drops the first connection, then echoes
        server.createContext("/flaky", ex -> {
            if (dropped.getAndIncrement() == 0) {
                ex.close();
            } else {
                echo.handle(ex);
            }
        });
        // announces 100 bytes, sends 5, then closes
        server.createContext("/cut", ex -> {
            // Announcing 100 bytes and closing after 5 leaves the client with fewer bytes than the
            // header promised.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("hello".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        // closes the connection without an answer
        server.createContext("/drop", ex -> {
            dropped.incrementAndGet();
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * This polls up to 400 times at 25 ms each, about 10 s, idling the main looper on each pass.
     * Exactly one result must have arrived, and it is removed so the next request starts with an
     * empty list.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void getAndTheThreePostFormsDeliverTheBody() throws Exception {
        // The space in the URL reaches the server as %20.
        new HttpTask(activity).doGet(listener, base + "/echo?q=a b");
        assertEquals("GET q=a%20b ", await());

        ArrayList<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("name", "张三"));
        form.add(new BasicNameValuePair("n", "1"));
        new HttpTask(activity).doPost(listener, form, base + "/echo");
        // Form values are percent-encoded as UTF-8, so the two-character name takes six escaped
        // bytes. The pairs keep their list order, joined by '&'.
        assertEquals("POST null name=%E5%BC%A0%E4%B8%89&n=1", await());

        new HttpTask(activity).doPost(listener, "a=1&b=2", base + "/echo");
        assertEquals("POST null a=1&b=2", await());

        // A JSONObject body is sent as its compact text.
        new HttpTask(activity).doPost(listener, new JSONObject().put("k", 1), base + "/echo");
        assertEquals("POST null {\"k\":1}", await());
    }

    @Test
    public void failedAttemptsAreRetriedThreeTimesThenGiveNull() throws Exception {
        // An empty form posted to a context that always drops its connection ends with null in the
        // listener.
        new HttpTask(activity).doPost(listener, new ArrayList<NameValuePair>(), base + "/drop");
        assertNull(await());
        // dropped reaching 3 shows exactly three attempts for the failed POST.
        assertEquals(3, dropped.get());

        // a body cut short is a failed attempt, not a result
        new HttpTask(activity).doGet(listener, base + "/cut");
        assertNull(await());

        // the retry sends the string body again
        dropped.set(0);
        new HttpTask(activity).doPost(listener, "a=1", base + "/flaky");
        assertEquals("POST null a=1", await());
    }

    @Test
    public void md5IsLowercaseHexWithPaddedBytes() throws Exception {
        // the bytes 0x01 and 0x98 print as "01" and "98"
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Helper.GetMD5("abc"));
        // An empty input gives an empty string rather than the digest of no bytes.
        assertEquals("", Helper.GetMD5(""));
    }

    @Test
    public void exitFinishesTheActivityAndKillsTheProcess() {
        // The helper finds the running activity by itself. The shadows then show that the activity
        // is finishing and that this process's own pid was killed.
        Helper.ExitApplicationi();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
