// Stand-in for the app's backend: the reply envelopes that the app's Messages types parse.
package com.calnotix.backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    static final int OK = 10000;
    /**
     * X-User-Id and X-Credential name no user, or the credential is not that user's.
     */
    static final int NOT_SIGNED_IN = 10001;

    /**
     * Messages.BaseModel: the payload sits in data.result.
     */
    static Map<String, Object> ok(Object result) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        return envelope(OK, "成功", data, null);
    }

    /**
     * Messages.LoginBaseModel: the payload is data itself.
     */
    static Map<String, Object> login(Object data, Object attached) {
        return envelope(OK, "成功", data, attached);
    }

    static Map<String, Object> error(int code, String message) {
        return envelope(code, message, null, null);
    }

    static Map<String, Object> notSignedIn() {
        return error(NOT_SIGNED_IN, "请先登录");
    }

    private static Map<String, Object> envelope(int code, String message, Object data, Object attached) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        reply.put("attached", attached);
        return reply;
    }
}
