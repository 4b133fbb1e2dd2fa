// Stand-in for the app's backend: a small in-memory HTTP server (JDK HttpServer + Gson) answering the
// paths of the app's Retrofit interfaces at http://<this machine>:<port>/. Each area's endpoints live in
// their own class (AccountApi, AppApi), registered here through route(); OssApi takes the object
// storage requests that match no route. WeiboApi and WeChatApi stand in for Weibo's and WeChat's
// sign-in services.
package com.calnotix.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    private static BackendServer shared;

    interface Handler {
        Map<String, Object> handle(Request request) throws Exception;
    }

    /**
     * Answers a request that matches no route itself, or returns false to leave it to the next
     * fallback (a 404 after the last).
     */
    interface Fallback {
        boolean serve(Request request, HttpExchange exchange) throws IOException;
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private Fallback fallback;
    private HttpServer http;

    public BackendServer() {
        AccountApi.register(this);
        AppApi.register(this);
        CallApi.register(this);
        ImPayApi.register(this);
        MomentApi.register(this);
        MomentFeedApi.register(this);
        HomeApi.register(this);
        UserCenterApi.register(this);
        RandomApi.register(this);
        OssApi.register(this);
        WeiboApi.register(this);
        WeChatApi.register(this);
    }

    /**
     * path has no leading slash, as the Retrofit interfaces write it, e.g. "v1/user/info".
     */
    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /**
     * Fallbacks are tried in the order they were added.
     */
    void fallback(Fallback next) {
        Fallback first = fallback;
        fallback = first == null ? next : (request, exchange) -> first.serve(request, exchange) || next.serve(request, exchange);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("backend: listening on port " + port);
    }

    public void stop() {
        http.stop(0);
        System.out.println("backend: stopped");
    }

    /**
     * For tests: the one server of this process, started by the first call on DEFAULT_PORT, or on the
     * port the system property backend.port names (for test runs side by side on one machine).
     */
    public static synchronized BackendServer startOnce() {
        if (shared == null) {
            BackendServer server = new BackendServer();
            try {
                server.start(port());
            } catch (IOException e) {
                throw new IllegalStateException("backend: cannot listen on port " + port(), e);
            }
            shared = server;
        }
        return shared;
    }

    public static int port() {
        return Integer.getInteger("backend.port", DEFAULT_PORT);
    }

    public static void main(String[] args) throws IOException {
        new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Handler handler = routes.get(request.method + " " + request.path);
        if (handler == null && fallback != null && fallback.serve(request, exchange)) {
            return;
        }
        int status = 200;
        Map<String, Object> reply;
        if (handler == null) {
            status = 404;
            reply = Reply.error(404, "no such endpoint");
        } else {
            try {
                reply = handler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = Reply.error(500, String.valueOf(e));
            }
        }
        System.out.println("backend: " + request.method + " /" + request.path + " -> " + status + " code " + reply.get("code"));
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
