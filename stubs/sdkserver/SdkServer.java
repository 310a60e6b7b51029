/*
 * Stand-in, not the real service: one small HTTP server on loopback that plays the SDK servers
 * (the XuanYou SDK's config, sign-in, order and event service, and the SDK UI layer's account
 * server). The code's fixed host names reach it through the JVM's http.proxyHost/http.proxyPort,
 * which start() points at it; no host name in the code changes.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    private static HttpServer server;

    /** Each request seen, as its path and its parameters, for a run or a test to read. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once and routes plain HTTP through it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SdkServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        requests.add(path + " " + params);
        Map<String, Object> data = answer(path, params);
        Map<String, Object> reply = new HashMap<>();
        reply.put("ret", data == null ? 1 : 0);
        reply.put("data", data == null ? new HashMap<>() : data);
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(data == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The XuanYou server's users by op_user_id, and its count of orders. */
    private static final Map<String, String> xyUsers = new HashMap<>();
    private static int xyOrders;

    /** The data of each service's answer, or null for a path that no service has. */
    private static Map<String, Object> answer(String path, Map<String, String> params) {
        // The SDK UI layer's account server: signs in any account that comes with a password or a
        // token, and answers with that user and fresh tokens.
        if (path.equals("/user/login") || path.equals("/user/token_login")) {
            boolean byPassword = path.equals("/user/login");
            String account = params.get("account");
            String secret = params.get(byPassword ? "password" : "access_token");
            if (account == null || account.isEmpty() || secret == null || secret.isEmpty()) {
                return null;
            }
            Map<String, Object> user = new HashMap<>();
            user.put("account", account);
            user.put("userName", byPassword ? account : params.get("user_name"));
            user.put("accessToken", UUID.randomUUID().toString());
            user.put("refreshToken", UUID.randomUUID().toString());
            user.put("loginType", byPassword ? "account" : params.get("login_type"));
            return user;
        }
        // The XuanYou SDK's server: config, sign-in (a user per op_user_id, registered the first
        // time it is seen), orders and events.
        Map<String, Object> data = new HashMap<>();
        if (path.equals("/sdk/conf.php")) {
            data.put("pay_type_list", List.of(60));
        } else if (path.equals("/sdk/login.php") && params.containsKey("op_user_id")) {
            String opUserId = params.get("op_user_id");
            boolean isNew = !xyUsers.containsKey(opUserId);
            if (isNew) {
                xyUsers.put(opUserId, String.valueOf(10001 + xyUsers.size()));
            }
            data.put("user_id", xyUsers.get(opUserId));
            data.put("session_id", UUID.randomUUID().toString());
            data.put("is_register", isNew ? "1" : "0");
        } else if (path.equals("/pay/open.php") && params.containsKey("app_order_id")) {
            data.put("user_id", params.get("user_id"));
            data.put("order_id", "XY" + (100001 + xyOrders++));
            data.put("notifyUrl", "http://gw1.sdk-host.example/pay/notify.php");
        } else if (!path.equals("/log/event.php")) {
            return null;
        }
        return data;
    }
}
