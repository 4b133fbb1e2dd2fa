// Stand-in for Weibo's sign-in service: the OAuth2 authorize page (response_type=token) and the
// users/show API that the social library's WbLoginHandler reaches at SocialLogin.wbApiBaseUrl. It has
// one account of its own; the authorize page signs it in at once (no form) and redirects to the
// redirect_uri with a new access token and the uid in the fragment. The avatar address is not served.
package com.calnotix.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class WeiboApi {
    private static final int TOKEN_LIFETIME = 157679999;
    private static final int INVALID_TOKEN = 21332;

    private final String uid = String.valueOf(5000000000L + new Random().nextInt(1000000000));
    private final String screenName = "微博用户" + uid.substring(uid.length() - 4);
    private final String gender = "m";
    /**
     * Access token -> uid.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        WeiboApi weibo = new WeiboApi();
        server.fallback(weibo::authorize);
        server.route("GET", "2/users/show.json", weibo::show);
    }

    /**
     * False for a request that is not to the authorize page.
     */
    private boolean authorize(Request request, HttpExchange exchange) throws IOException {
        if (!"GET".equals(request.method) || !"oauth2/authorize".equals(request.path)) {
            return false;
        }
        String redirect = request.query("redirect_uri");
        int status = 400;
        if (redirect != null && request.query("client_id") != null && "token".equals(request.query("response_type"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, uid);
            exchange.getResponseHeaders().set("Location",
                    redirect + "#access_token=" + token + "&expires_in=" + TOKEN_LIFETIME + "&uid=" + uid);
            status = 302;
        }
        System.out.println("backend: GET /" + request.path + " -> " + status);
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
        return true;
    }

    private Map<String, Object> show(Request request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String token = request.query("access_token");
        if (token == null || !uid.equals(tokens.get(token)) || !uid.equals(request.query("uid"))) {
            reply.put("error", "invalid_access_token");
            reply.put("error_code", INVALID_TOKEN);
            reply.put("request", "/" + request.path);
            return reply;
        }
        reply.put("idstr", uid);
        reply.put("screen_name", screenName);
        reply.put("gender", gender);
        reply.put("avatar_large", "http://" + request.header("Host") + "/weibo/avatar/" + uid);
        return reply;
    }
}
