// Stand-in for WeChat's sign-in service: the two web API requests that the social library's
// WxLoginHandler makes at SocialLogin.wxApiBaseUrl once the WeChat app has handed it an auth code:
// sns/oauth2/access_token turns the code into an access token and the openid, sns/userinfo answers
// the profile. It has one account of its own. authCode() is the WeChat app's part, called only by a
// test: a new code for that account, good for one exchange. The avatar address is not served.
package com.calnotix.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatApi {
    private static final int TOKEN_LIFETIME = 7200;
    private static final int INVALID_CREDENTIAL = 40001;
    private static final int INVALID_CODE = 40029;

    /**
     * The account's id at this app.
     */
    public static final String OPENID = "o" + newToken().substring(0, 27);
    private static final String NICKNAME = "微信用户" + OPENID.substring(OPENID.length() - 4);
    /**
     * 1 male, 2 female.
     */
    private static final int SEX = 2;
    private static final Set<String> codes = ConcurrentHashMap.newKeySet();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private WeChatApi() {
    }

    static void register(BackendServer server) {
        server.route("GET", "sns/oauth2/access_token", WeChatApi::accessToken);
        server.route("GET", "sns/userinfo", WeChatApi::userInfo);
    }

    /**
     * What the WeChat app hands the app in its SendAuth reply, once the user agreed.
     */
    public static String authCode() {
        String code = newToken();
        codes.add(code);
        return code;
    }

    private static Map<String, Object> accessToken(Request request) {
        if (!"authorization_code".equals(request.query("grant_type")) || !codes.remove(String.valueOf(request.query("code")))) {
            return error(INVALID_CODE, "invalid code");
        }
        String token = newToken();
        tokens.add(token);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", token);
        reply.put("expires_in", TOKEN_LIFETIME);
        reply.put("refresh_token", newToken());
        reply.put("openid", OPENID);
        reply.put("scope", "snsapi_userinfo");
        return reply;
    }

    private static Map<String, Object> userInfo(Request request) {
        if (!tokens.contains(String.valueOf(request.query("access_token"))) || !OPENID.equals(request.query("openid"))) {
            return error(INVALID_CREDENTIAL, "invalid credential, access_token is invalid or not latest");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("openid", OPENID);
        reply.put("nickname", NICKNAME);
        reply.put("sex", SEX);
        reply.put("headimgurl", "http://" + request.header("Host") + "/wechat/avatar/" + OPENID);
        return reply;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        return reply;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
