/*
 * Calls HttpToolkit's static GET and POST helpers against a local echo server. The server replies
 * with the method, the raw body and the X-Token header joined by bars, so each string assertion
 * shows exactly what was sent. Further tests stop the server, to count the three logged attempts
 * before PuddingException, and serve a 500 status, which fails the same way. dataSwitch is checked
 * to parse JSON with Gson into either a class or a TypeToken type, and to pass non-JSON text
 * through unchanged.
 */
package com.raldanor.net28.http;

import static org.junit.Assert.*;

import com.google.gson.reflect.TypeToken;
import com.raldanor.juhe.bean.JHAuthInfo;
import com.raldanor.log.Logger;
import com.raldanor.net28.PuddingException;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HttpToolkitTest {

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Logger must be initialised, because its calls throw before init, and the retry test
        // counts its log lines.
        Logger.init(RuntimeEnvironment.getApplication(), false, true);
        // answers "METHOD|body|X-Token" and sets an X-Reply header
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // A missing X-Token header comes back as null from getFirst and is printed as "null".
            byte[] out = (exchange.getRequestMethod() + "|" + body + "|"
                    + exchange.getRequestHeaders().getFirst("X-Token")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostForms() throws Exception {
        // The second value holds a space and an ampersand, so form encoding must turn it into
        // x+y%26z.
        List<NameValuePair> params = Arrays.asList(new NameValuePair("a", "1"), new NameValuePair("b", "x y&z"));
        ArrayList<BasicHeader> headers = new ArrayList<>(Arrays.asList(new BasicHeader("X-Token", "t1")));

        // GET sends no body and no token header.
        assertEquals("GET||null", HttpToolkit.doGet(url));
        assertEquals("POST|a=1&b=x+y%26z|null", HttpToolkit.doPost(url, params));
        assertEquals("POST|a=1&b=x+y%26z|t1", HttpToolkit.doPostAll(url, params, headers));

        Response res = HttpToolkit.doPostAndHeader(url, params);
        assertEquals("POST|a=1&b=x+y%26z|null", res.getBody());
        // The JDK server normalises header names to a single leading capital, so the reply arrives
        // keyed as X-reply.
        assertEquals(Arrays.asList("yes"), res.getHeaders().get("X-reply"));
        // With null params the body is empty, and toString of the Response gives the body.
        res = HttpToolkit.doPostAllAndHeader(url, null, headers);
        assertEquals("POST||t1", res.toString());
        assertEquals(Arrays.asList("yes"), res.getHeaders().get("X-reply"));
    }

    @Test
    public void retriesThreeTimesThenThrows() {
        // Once the server is stopped, every connection is refused, so each attempt fails.
        server.stop(0);
        // Clears the earlier log lines so that only this call's attempts are counted.
        ShadowLog.clear();
        assertThrows(PuddingException.class, () -> HttpToolkit.doGet(url));
        long attempts = ShadowLog.getLogsForTag("PUDDING_Logger").stream()
                .filter(item -> item.msg.contains("Get请求地址")).count();
        // Three logged request lines mean three attempts before the exception.
        assertEquals(3, attempts);
    }

    @Test
    public void errorStatusFailsLikeANetworkError() {
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        String fail = url.replace("/echo", "/fail");
        assertThrows(PuddingException.class, () -> HttpToolkit.doGet(fail));
        assertThrows(PuddingException.class, () -> HttpToolkit.doPost(fail, null));
        assertThrows(PuddingException.class, () -> HttpToolkit.doPostAll(fail, null, new ArrayList<>()));
    }

    @Test
    public void dataSwitchParsesWithGson() {
        // The JSON keys GameId and Debug fill the bean's fields, and the value stays the string
        // "7".
        JHAuthInfo info = (JHAuthInfo) HttpToolkit.dataSwitch("{\"GameId\":\"7\",\"Debug\":\"1\"}", JHAuthInfo.class);
        assertEquals("7", info.getGameId());
        // The overload that takes a Type builds a generic map, with the number read as an Integer.
        Map<String, Integer> map = (Map<String, Integer>) HttpToolkit.dataSwitch("{\"code\":200}",
                new TypeToken<Map<String, Integer>>() { }.getType());
        assertEquals(Integer.valueOf(200), map.get("code"));
        // text that is not JSON comes back as it is
        assertEquals("<html>", HttpToolkit.dataSwitch("<html>", JHAuthInfo.class));
    }
}
