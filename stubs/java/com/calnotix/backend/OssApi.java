// Stand-in for the app's backend: the object storage (in place of Aliyun OSS) that the OSS Android SDK
// reaches with a token from v1/auth/token. An IP endpoint gets path-style URLs, /<bucket>/<key>; a host
// name gets <bucket>.<host>/<key>. PUT stores the body, GET serves it (the image base URL is
// http://<this server>/<bucket>/).
package com.calnotix.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

final class OssApi {
    static final String BUCKET = "astraea";

    static void register(BackendServer server) {
        server.fallback((request, exchange) -> serve(server.store, request, exchange));
    }

    /**
     * False for a request that is not to the bucket.
     */
    private static boolean serve(Store store, Request request, HttpExchange exchange) throws IOException {
        String key;
        if (String.valueOf(request.header("Host")).startsWith(BUCKET + ".")) {
            key = request.path;
        } else if (request.path.startsWith(BUCKET + "/")) {
            key = request.path.substring(BUCKET.length() + 1);
        } else {
            return false;
        }
        if ("PUT".equals(request.method)) {
            // "OSS <AccessKeyId>:<Signature>"; the signature is not checked.
            String auth = String.valueOf(request.header("Authorization"));
            int colon = auth.lastIndexOf(':');
            if (!auth.startsWith("OSS ") || colon < 4 || !store.isAccessKey(auth.substring(4, colon))) {
                error(request, exchange, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
                return true;
            }
            store.putObject(BUCKET, key, new Store.OssObject(request.body, request.header("Content-Type")));
            exchange.getResponseHeaders().set("ETag", "\"" + md5(request.body) + "\"");
            send(request, exchange, 200, new byte[0]);
        } else if ("GET".equals(request.method)) {
            Store.OssObject object = store.object(BUCKET, key);
            if (object == null) {
                error(request, exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return true;
            }
            if (object.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", object.contentType);
            }
            send(request, exchange, 200, object.bytes);
        } else {
            error(request, exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
        return true;
    }

    private static void error(Request request, HttpExchange exchange, int status, String code, String message)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(request, exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + message + "</Message><BucketName>" + BUCKET + "</BucketName></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Request request, HttpExchange exchange, int status, byte[] bytes) throws IOException {
        System.out.println("backend: " + request.method + " /" + request.path + " -> " + status + " (" + bytes.length + " bytes)");
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Upper-case hex, as OSS writes the ETag of a simple upload.
     */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
