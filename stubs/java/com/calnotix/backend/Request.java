// Stand-in for the app's backend: one request as the handlers read it.
package com.calnotix.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Request {
    private static final Gson GSON = new Gson();

    final String method;
    /**
     * Without the leading slash, e.g. "v1/user/info".
     */
    final String path;
    final byte[] body;
    private final Headers headers;
    private final Map<String, String> query = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath().substring(1);
        headers = exchange.getRequestHeaders();
        body = exchange.getRequestBody().readAllBytes();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    String query(String name) {
        return query.get(name);
    }

    /**
     * The JSON body as the app's Gson wrote it; an empty body gives null.
     */
    <T> T json(Class<T> type) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
    }
}
