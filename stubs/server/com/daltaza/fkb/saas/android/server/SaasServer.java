// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.TreeSet;

/**
 * Stand-in for the app's SaaS server (the real one can't be had), for tests and the launcher: a
 * small HTTP server on loopback (JDK com.sun.net.httpserver) that answers the paths the api classes
 * call, in the shape they read: {"statusCode":200,"msg":...,"data":...}. It keeps what the app
 * sends in an in-memory {@link Store} and answers from it. Paths are matched without the "/api/"
 * prefix and with repeated slashes collapsed, so "/api//registers/users" is "registers/users".
 * Each area of the app adds its paths in one routes class, registered in {@link #AREAS}.
 */
public class SaasServer {

    /** The routes classes of the areas; adding an area is one line here. */
    private static final Routes[] AREAS = {
            new AccountRoutes(),
            new MainRoutes(),
            new ExpenseRoutes(),
            new ApprovalRoutes(),
            new BillRoutes(),
            new ScheduleRoutes(),
            new ChatRoutes(),
            new AttendanceRoutes(),
            new TravelRoutes(),
            new SettingsRoutes(),
            new InvoiceRoutes(),
            new NoticeRoutes(),
    };

    /** Registers the paths of one area with {@link #route}. */
    public interface Routes {
        void register(SaasServer server);
    }

    /** Answers one path: returns the data of a 200 answer, or throws {@link Call#fail}. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A non-200 answer: statusCode, msg and, for a few codes, data. */
    public static class Failure extends RuntimeException {
        final int status;
        final Object data;

        Failure(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** A web page of the server (shown in the app's web views): a handler's answer sent as HTML. */
    public static class Page {
        final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    /** Status the app treats as an invalid session (ApiBase.onErrorCode). */
    public static final int SESSION_INVALID = 90000;

    static final Gson GSON = new Gson();
    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final TreeSet<String> unanswered = new TreeSet<>();
    private final HttpServer http;

    /** A server on 127.0.0.1:port (0: a free port); call {@link #start}. */
    public SaasServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        for (Routes area : AREAS) {
            area.register(this);
        }
    }

    public SaasServer start() {
        http.start();
        log("SaaS stand-in listening on " + url());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the app as system property daltaza.server.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Answers the path with the handler. A segment "{name}" matches any one segment, whose text
     * the handler reads as parameter name, e.g. "addresses/{id}"; the HTTP method is call.method.
     */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /** The handler of the path, exact or through a pattern, whose segments then go into params. */
    private Handler find(Call call) {
        Handler handler = routes.get(call.path);
        if (handler != null) {
            return handler;
        }
        String[] segments = call.path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pattern = route.getKey().split("/");
            boolean match = pattern.length == segments.length;
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < pattern.length && match; i++) {
                if (pattern[i].startsWith("{")) {
                    values.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else {
                    match = pattern[i].equals(segments[i]);
                }
            }
            if (match) {
                call.params.putAll(values);
                return route.getValue();
            }
        }
        return null;
    }

    /** Paths the app asked for that no routes class answers (yet). */
    public synchronized TreeSet<String> unanswered() {
        return new TreeSet<>(unanswered);
    }

    /** The server's log (System.out), where e.g. the SMS codes it "sends" appear. */
    public static void log(String message) {
        System.out.println("[saas] " + message);
    }

    static String normalize(String path) {
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return path.startsWith("api/") ? path.substring(4) : path.equals("api") ? "" : path;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Call call = new Call(this, exchange);
            Object data;
            synchronized (this) {
                Handler handler = find(call);
                if (handler == null) {
                    unanswered.add(call.path);
                    throw new Failure(404, "No such path: " + call.path, null);
                }
                data = handler.handle(call);
            }
            if (data instanceof Page) {
                send(exchange, "text/html;charset=UTF-8", ((Page) data).html);
                return;
            }
            answer.addProperty("statusCode", 200);
            answer.add("data", toJson(data));
        } catch (Failure f) {
            answer.addProperty("statusCode", f.status);
            answer.addProperty("msg", f.getMessage());
            answer.add("data", toJson(f.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("statusCode", 500);
            answer.addProperty("msg", String.valueOf(e));
        }
        send(exchange, "application/json;charset=UTF-8", answer.toString());
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement toJson(Object data) {
        return data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
    }

    /**
     * One request: the path, the JSON body (HttpRequest sends JSON entities), form and query
     * parameters, and the session token (header "token").
     */
    public static class Call {
        public final String method;
        public final String path;
        public final JsonElement body;
        public final Map<String, String> params = new HashMap<>();
        public final String token;
        private final SaasServer server;

        Call(SaasServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            path = normalize(exchange.getRequestURI().getRawPath());
            token = exchange.getRequestHeaders().getFirst("token");
            parseForm(exchange.getRequestURI().getRawQuery());
            String text = read(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonElement json = JsonNull.INSTANCE;
            if (type.contains("x-www-form-urlencoded")) {
                parseForm(text);
            } else if (!text.trim().isEmpty() && !type.contains("multipart")) {
                json = JsonParser.parseString(text);
            }
            body = json;
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }

        public Store store() {
            return server.store;
        }

        /** The body as an object (empty when it is none). */
        public JsonObject json() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A body field, else a form or query parameter; null when absent or JSON null. */
        public String str(String key) {
            JsonElement value = json().get(key);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return params.get(key);
        }

        public String required(String key) {
            String value = str(key);
            if (value == null || value.isEmpty()) {
                throw fail(1004, "Missing " + key);
            }
            return value;
        }

        public int integer(String key, int defaultValue) {
            String value = str(key);
            return value == null || value.isEmpty() ? defaultValue : (int) Double.parseDouble(value);
        }

        /** The logged-in user whose token came with the request; else fails with 90000. */
        public JsonObject user() {
            JsonObject user = token == null ? null : store().find("users", "token", token);
            if (user == null) {
                throw fail(SESSION_INVALID, "Please log in again");
            }
            return user;
        }

        public Failure fail(int status, String message) {
            return new Failure(status, message, null);
        }

        public Failure fail(int status, String message, Object data) {
            return new Failure(status, message, data);
        }
    }
}
