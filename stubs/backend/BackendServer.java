/*
 * Stand-in for the SDK's backend, whose servers can't be had here: a JDK HttpServer on the
 * loopback port that YSDK_URL in the app's ysdkconf.ini names. Each path that the SDK's requests
 * call gets an answer computed from the request (its query, body and headers) and from what this
 * server issued or was given before; the cloud settings it hands out are the ones a test or the
 * start command put in.
 */
package backend;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** One call to the server. */
    public static class Call {
        public String path;
        public Map<String, String> params = new HashMap<String, String>();
        public byte[] body = new byte[0];
        public Map<String, List<String>> headers;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Answers one path; a JSONObject is sent as JSON, a byte[] as it is. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    private static BackendServer running;

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Cloud settings by layer: "all", "plat:<platform>", "openid:<openid>". */
    private final Map<String, Map<String, String>> cloudConfig = new ConcurrentHashMap<String, Map<String, String>>();

    /** Starts the server on the port that YSDK_URL in the app's ysdkconf.ini names (once). */
    public static synchronized BackendServer start(Context context) throws Exception {
        if (running == null) {
            Properties conf = new Properties();
            InputStream in = context.getAssets().open("ysdkconf.ini");
            conf.load(in);
            in.close();
            running = new BackendServer(URI.create(conf.getProperty("YSDK_URL").trim()));
        }
        return running;
    }

    public static BackendServer get() {
        return running;
    }

    private BackendServer(URI url) throws Exception {
        baseUrl = url.toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.start();
        ConfRoutes.add(this);
        PluginRoutes.add(this);
        LoginRoutes.add(this);
        ShareRoutes.add(this);
        AntiAddictRoutes.add(this);
        PayRoutes.add(this);
        IconRoutes.add(this);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The paths called so far, oldest first, each with its query ("path?query"). */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** Puts a cloud setting in a layer: "all", "plat:<platform>" or "openid:<openid>". */
    public void putCloudConfig(String layer, String key, String value) {
        Map<String, String> values = cloudConfig.get(layer);
        if (values == null) {
            values = new ConcurrentHashMap<String, String>();
            cloudConfig.put(layer, values);
        }
        values.put(key, value);
    }

    /** The layer's settings as the SDK reads them: a JSON array holding one object, or null. */
    String cloudConfigArray(String layer) {
        Map<String, String> values = cloudConfig.get(layer);
        return values == null ? null : new JSONArray().put(new JSONObject(values)).toString();
    }

    private void serve(HttpExchange exchange) {
        try {
            Call call = new Call();
            URI uri = exchange.getRequestURI();
            call.path = uri.getPath();
            call.headers = exchange.getRequestHeaders();
            call.body = readAll(exchange.getRequestBody());
            parseQuery(uri.getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(call.body, "UTF-8"), call.params);
            }
            calls.add(call.path + "?" + uri.getRawQuery());
            Route route = routes.get(call.path);
            if (route == null) {
                send(exchange, 404, "no such path".getBytes("UTF-8"), "text/plain");
                return;
            }
            Object answer = route.answer(call);
            if (answer instanceof byte[]) {
                send(exchange, 200, (byte[]) answer, "image/png");
            } else {
                send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws Exception {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
