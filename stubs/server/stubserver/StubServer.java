package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that routes by path
 * (the hosts in the app differ from file to file; HttpHelper sends everything to the AppPrefs "api_base" setting).
 * It keeps its state in memory, seeded from the JSON files in stubs/data/, and answers as response.CachedJsonHandler reads:
 * a JSON object with errcode (0 is success) and errmsg (the name of a string resource the app shows), or an array.
 * Uploaded files are kept (files) and served as the CDN would, under cdnBase() (the AppPrefs "cdn_base" setting).
 */
public final class StubServer {

    /** One route: reads the request's params, answers a JSONObject or JSONArray. */
    interface Route {
        Object answer(Request request) throws JSONException;
    }

    /** A request's params (query string, form or multipart fields; a file field's is its name), cookies and files. */
    static final class Request {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, String> setCookies = new HashMap<>();
        /** Uploaded files' bytes by field name. */
        final Map<String, byte[]> files = new HashMap<>();
        /** The form fields of a url-encoded body alone, without the query string's params. */
        final Map<String, String> form = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        String get(String name) {
            return params.get(name);
        }

        String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        double getDouble(String name, double fallback) {
            try {
                return Double.parseDouble(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public final JSONObject data;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    /** Uploaded files' bytes by their path under cdnBase(), e.g. "p1006.jpg", "_mip/audio/r1-3.amr". */
    final Map<String, byte[]> files = new HashMap<>();

    private StubServer(JSONObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        Routes.register(this);
    }

    /**
     * Starts a server on the given port (0 picks a free one) with the state read from the JSON files in dataDir:
     * their top-level keys are merged, arrays under one key joined.
     */
    public static StubServer start(int port, String dataDir) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(Paths.get(dataDir))) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.sorted()::iterator) {
                if (!file.toString().endsWith(".json")) continue;
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = part.get(key);
                    if (value instanceof JSONArray values && data.has(key)) {
                        for (int i = 0; i < values.length(); i++) data.getJSONArray(key).put(values.get(i));
                    } else {
                        data.put(key, value);
                    }
                }
            }
        }
        StubServer server = new StubServer(data, port);
        server.http.start();
        return server;
    }

    /** The base URL to put into the app's "api_base" setting. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base URL to put into the app's "cdn_base" setting (it ends in /upload/, as the app's default does). */
    public String cdnBase() {
        return base() + "/upload/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The logged-in user's uid, from the session cookie, or "" when logged out. */
    String uid(Request request) {
        return data.optJSONObject("sessions") == null ? ""
                : data.optJSONObject("sessions").optString(request.cookies.getOrDefault("sid", ""), "");
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The success answer: errcode 0 and an errmsg string name, to which a route adds its fields. */
    static JSONObject ok(String errmsg) throws JSONException {
        return new JSONObject().put("errcode", 0).put("errmsg", errmsg);
    }

    static JSONObject error(int errcode, String errmsg) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A kept file under cdnBase(); a thumbnail folder (a/ b/ 2/ 3/, see ImageHelper) serves the photo itself.
        byte[] file = path.startsWith("/upload/") ? files.get(path.substring(8).replaceFirst("^[ab23]/", "")) : null;
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Request request = new Request(path);
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.params);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) request.cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.form);
        }
        Route route = routes.get(path);
        int status = 200;
        String answer;
        try {
            if (route == null) {
                status = 404;
                answer = error(404, "msg_load_network_error").toString();
            } else {
                synchronized (this) {
                    answer = route.answer(request).toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = "{\"errcode\":500,\"errmsg\":\"" + e + "\"}";
        }
        for (Map.Entry<String, String> setCookie : request.setCookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie.getKey() + "=" + setCookie.getValue() + "; Path=/");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text fields become params; a file field's name is its param, its bytes go to files. */
    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) continue;
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            int fileNameAt = headers.indexOf("filename=\"");
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            if (fileNameAt >= 0) into.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            String value = fileNameAt >= 0 ? headers.substring(fileNameAt + 10, headers.indexOf('"', fileNameAt + 10)) : content;
            into.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static JSONArray array(JSONObject data, String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }
}
