// Stand-in for the app's backend: the home tab and profiles (home feed with banners, hot users and the
// user list; all hot users; search by user number; follow and unfollow; a user's following list; the
// video blacklist; users near a location).
package com.calnotix.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeApi {
    private static final int BAD_REQUEST = 10002;
    private static final int HOT_GRID_SIZE = 8;
    private static final Gson GSON = new Gson();

    /**
     * Banners that open a web page: image key and link, shown after the users' own banners.
     */
    private static final List<String[]> linkBanners = new ArrayList<>();
    /**
     * user_id to its last reported {latitude, longitude}.
     */
    private static final Map<String, double[]> locations = new HashMap<>();

    private HomeApi() {
    }

    /**
     * For tests and operators: a home banner showing image that opens href.
     */
    public static synchronized void addLinkBanner(String image, String href) {
        linkBanners.add(new String[]{image, href});
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("GET", "v2/user/homepage/top", request -> homepage(store, request));
        server.route("GET", "v2/user/hot/all", request -> {
            Store.User caller = AccountApi.caller(store, request);
            return Reply.ok(rankedPage(hotUsers(store, caller, false), request));
        });
        server.route("GET", "v1/user/search/no", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Store.User user : store.users()) {
                if (user.user_no != null && user.user_no.equals(request.query("userNo"))) {
                    found.add(entry(user));
                }
            }
            return Reply.ok(found);
        });
        server.route("POST", "v1/user/follow", request -> follow(store, request, true));
        server.route("POST", "v1/user/unfollow", request -> follow(store, request, false));
        // The users that userId follows, the latest follow first.
        server.route("GET", "v1/user/follows", request -> {
            List<Store.User> users = new ArrayList<>();
            String userId = request.query("userId");
            for (String id : userId == null ? new ArrayList<String>() : store.followed(userId)) {
                users.add(store.user(id));
            }
            return Reply.ok(rankedPage(users, request));
        });
        // state "1" puts des_user_id on the caller's blacklist, "0" takes it off.
        server.route("POST", "v2/user/live/black", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Store.User user = body == null ? null : store.user((String) body.get("des_user_id"));
            if (user == null || user == caller) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            store.setBlack(caller, user.user_id, "1".equals(body.get("state")));
            return Reply.ok(true);
        });
        server.route("POST", "v2/user/nearby", request -> nearby(store, request));
    }

    /**
     * The caller follows, or stops following, the body's user_id.
     */
    private static Map<String, Object> follow(Store store, Request request, boolean follow) {
        Store.User caller = AccountApi.caller(store, request);
        if (caller == null) {
            return Reply.notSignedIn();
        }
        Map<?, ?> body = request.json(Map.class);
        Store.User user = body == null ? null : store.user((String) body.get("user_id"));
        if (user == null || user == caller) {
            return Reply.error(BAD_REQUEST, "参数错误");
        }
        if (follow) {
            store.follow(caller, user);
        } else {
            store.unfollow(caller, user);
        }
        return Reply.ok(true);
    }

    /**
     * since <= 0 (a refresh) also answers the banners and the hot grid. latestType 1 keeps only
     * users online (live_status other than 2). The list is newest first and pages by create_time.
     */
    private static Map<String, Object> homepage(Store store, Request request) {
        Store.User caller = AccountApi.caller(store, request);
        long since = parseLong(request.query("since"), 0);
        boolean onlineOnly = "1".equals(request.query("latestType"));
        int pageSize = pageSize(request);
        List<Store.User> users = listed(store, caller);
        users.sort((a, b) -> a.create_time != b.create_time ? Long.compare(b.create_time, a.create_time)
                : Long.compare(Long.parseLong(b.user_id), Long.parseLong(a.user_id)));
        List<Map<String, Object>> snaps = new ArrayList<>();
        for (Store.User user : users) {
            boolean after = since <= 0 || !"UP".equals(request.query("slipType")) || user.create_time < since;
            if (snaps.size() < pageSize && after && (!onlineOnly || user.live.live_status != 2)) {
                Map<String, Object> entry = entry(user);
                entry.put("target_time", user.create_time);
                snaps.add(entry);
            }
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("user_snap_dtos", snaps);
        if (since <= 0) {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Store.User user : hotUsers(store, caller, true)) {
                hot.add(entry(user));
            }
            feed.put("hot_avatar_users", hot);
            List<Map<String, Object>> banners = new ArrayList<>();
            for (Store.User user : users) {
                if (user.banner != null) {
                    Map<String, Object> entry = entry(user);
                    entry.put("hot_type", 0);
                    banners.add(entry);
                }
            }
            synchronized (HomeApi.class) {
                for (String[] link : linkBanners) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("banner", link[0]);
                    entry.put("href", link[1]);
                    entry.put("hot_type", 1);
                    banners.add(entry);
                }
            }
            feed.put("hot_banner_users", banners);
        }
        return Reply.ok(feed);
    }

    /**
     * Users with a completed profile, most fans first; the grid takes the first HOT_GRID_SIZE.
     */
    private static List<Store.User> hotUsers(Store store, Store.User caller, boolean grid) {
        List<Store.User> users = listed(store, caller);
        users.sort((a, b) -> a.fans != b.fans ? Integer.compare(b.fans, a.fans)
                : Long.compare(Long.parseLong(b.user_id), Long.parseLong(a.user_id)));
        return grid && users.size() > HOT_GRID_SIZE ? users.subList(0, HOT_GRID_SIZE) : users;
    }

    /**
     * Every user with a nickname but the caller.
     */
    private static List<Store.User> listed(Store store, Store.User caller) {
        List<Store.User> users = new ArrayList<>();
        for (Store.User user : store.users()) {
            if (user != caller && user.nickname != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * One page of an ordered list: target_time is the 1-based rank, so "UP" from since continues
     * after that rank and a refresh starts at the top.
     */
    private static List<Map<String, Object>> rankedPage(List<Store.User> users, Request request) {
        long since = parseLong(request.query("since"), -1);
        int start = "UP".equals(request.query("slipType")) && since > 0 ? (int) since : 0;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < users.size() && page.size() < pageSize(request); i++) {
            Map<String, Object> entry = entry(users.get(i));
            entry.put("target_time", i + 1);
            page.add(entry);
        }
        return page;
    }

    /**
     * Stores the caller's location and answers up to 15 other users with a known location, the
     * nearest first, with their distance in km.
     */
    private static Map<String, Object> nearby(Store store, Request request) {
        Store.User caller = AccountApi.caller(store, request);
        if (caller == null) {
            return Reply.notSignedIn();
        }
        Map<?, ?> body = request.json(Map.class);
        if (body == null || !(body.get("latitude") instanceof Number) || !(body.get("longitude") instanceof Number)) {
            return Reply.error(BAD_REQUEST, "参数错误");
        }
        double[] here = {((Number) body.get("latitude")).doubleValue(), ((Number) body.get("longitude")).doubleValue()};
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (HomeApi.class) {
            locations.put(caller.user_id, here);
            for (Map.Entry<String, double[]> located : locations.entrySet()) {
                Store.User user = store.user(located.getKey());
                if (user != caller && user != null && user.nickname != null) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("user_id", user.user_id);
                    entry.put("user_no", user.user_no);
                    entry.put("avatar", user.avatar);
                    entry.put("nickname", user.nickname);
                    entry.put("gender", user.gender);
                    entry.put("role_id", user.role_id);
                    entry.put("distance", distanceKm(here, located.getValue()));
                    entry.put("latest_time", user.last_login_time);
                    found.add(entry);
                }
            }
        }
        found.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
        return Reply.ok(found.size() > 15 ? new ArrayList<>(found.subList(0, 15)) : found);
    }

    private static double distanceKm(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * A user as the app's UserInfo reads it, without the credential and mobile; the call state and
     * length also at the top level, where the lists read them.
     */
    static Map<String, Object> entry(Store.User user) {
        JsonObject info = GSON.toJsonTree(user).getAsJsonObject();
        info.remove("credential");
        info.remove("mobile");
        @SuppressWarnings("unchecked")
        Map<String, Object> entry = GSON.fromJson(info, LinkedHashMap.class);
        entry.put("live_status", user.live.live_status);
        entry.put("durations", user.live.durations);
        return entry;
    }

    private static int pageSize(Request request) {
        int size = (int) parseLong(request.query("pageSize"), 20);
        return size > 0 ? size : 20;
    }

    private static long parseLong(String value, long fallback) {
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }
}
