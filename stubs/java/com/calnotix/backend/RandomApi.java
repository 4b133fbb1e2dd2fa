// Stand-in for the app's backend: random matching (the user's free matches and free seconds).
package com.calnotix.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RandomApi {
    /**
     * Free random matches every user has, before shares add one each.
     */
    static final int FREE_MATCHES = 3;
    /**
     * Free seconds a random match starts with.
     */
    static final long FREE_SECONDS = 30;

    private RandomApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // The app's RandomInfo: user_id, balance, limit (free matches), duration (free seconds).
        server.route("GET", "v1/random/info", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("user_id", caller.user_id);
            info.put("balance", caller.total_balance);
            info.put("limit", FREE_MATCHES + UserCenterApi.sharesOf(caller.user_id));
            info.put("duration", FREE_SECONDS);
            return Reply.ok(info);
        });
    }
}
