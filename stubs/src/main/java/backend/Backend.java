// Stand-in for the app's own server, which can't be had: an in-memory HTTP server on loopback
// (the JDK's com.sun.net.httpserver) that answers the paths the app posts to under /user/ and
// /user/v1/, in the shape the app parses ({"code", "message", "data"}), and keeps what the app
// posts so that later screens show it. What the real platform decides it keeps plain.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    /** The system property that points ApiConfig's URLs at a server. */
    public static final String URL_PROPERTY = "dalvera.api.url";

    /** One path's answer: the "data" of a code-0 reply, or a {@link Failure}. */
    public interface Route {
        Object answer(Call call);
    }

    /** A request: its form parameters and the account its access_token names (or null). */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Store.Account account;
        /** The message of a code-0 reply, which some screens show. */
        public String message = "操作成功";

        Call(String path, Map<String, String> params, Store.Account account) {
            this.path = path;
            this.params = params;
            this.account = account;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The caller's account; a request without a valid access_token fails with code 401. */
        public Store.Account user() {
            if (account == null) {
                throw new Failure(401, "请先登录");
            }
            return account;
        }
    }

    /** A route's answer sent as the whole reply, not wrapped (what OSS's upload callback reads). */
    public static class Whole extends JSONObject {
        public Whole() {
            super(true);
        }
    }

    /** A reply with a non-zero code and its message. */
    public static class Failure extends RuntimeException {
        public final int code;
        /** The reply's "data"; empty unless a screen reads something there. */
        public final Object data;

        public Failure(int code, String message) {
            this(code, message, "");
        }

        public Failure(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/", this::handle);
        Routes.registerAll(this);
        server.start();
    }

    /** Starts a server on the given port (0 = any free one). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** The base URL that ApiConfig takes from {@link #URL_PROPERTY}. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/user/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the answer for a path and returns the one it replaces, so that a test can put it back. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/user/".length());
        if (path.startsWith("v1/")) {
            path = path.substring(3);
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // JSON bodies come as application/json or, from the method-dispatched paths, as text.
        if (body.startsWith("{")) {
            JSONObject json = JSONObject.parseObject(body);
            if (json != null) {
                json.forEach((k, v) -> params.put(k, String.valueOf(v)));
            }
        } else {
            parseForm(body, params);
        }
        JSONObject reply = new JSONObject(true);
        Route route = routes.get(path);
        synchronized (store) {
            String token = params.containsKey("access_token") ? params.get("access_token")
                    : exchange.getRequestHeaders().getFirst("access_token");
            Call call = new Call(path, params, store.byToken(token));
            reply.put("status", 200);
            try {
                if (route == null) {
                    throw new Failure(404, "接口不存在: " + path);
                }
                Object data = route.answer(call);
                if (data instanceof Whole) {
                    reply = (Whole) data;
                } else {
                    reply.put("code", 0);
                    reply.put("message", call.message);
                    reply.put("data", data == null ? "" : data);
                }
            } catch (Failure f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
                reply.put("data", f.data);
            } catch (RuntimeException e) {
                // A request this server can't make sense of still gets an answer, not a hang.
                reply.put("code", 500);
                reply.put("message", "服务器繁忙,请稍后重试");
                reply.put("data", "");
                e.printStackTrace();
            }
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A fresh connection per request: the JDK server drops idle kept-alive connections that a client may still reuse.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
