// Stand-in for the app's backend: app-wide endpoints (domain info, published version, top activity).
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.DomainInfo;

import java.net.InetAddress;
import java.util.ArrayList;

final class AppApi {
    private static final long DOMAIN_LIFETIME = 24 * 3600 * 1000L;

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("GET", "v1/domain/info", request -> Reply.ok(domainInfo(request)));
        server.route("GET", "v1/version", request -> Reply.ok(store.version()));
        server.route("GET", "v2/activity/top", request -> Reply.ok(store.activityTop()));
    }

    /**
     * Policy 0 (the first environment) and the address the server listens on (this machine's loopback).
     */
    private static DomainInfo domainInfo(Request request) {
        DomainInfo info = new DomainInfo();
        info.ip_list = new ArrayList<>();
        info.ip_list.add(InetAddress.getLoopbackAddress().getHostAddress());
        String host = request.header("Host");
        info.domain = host == null ? null : host.replaceFirst(":\\d+$", "");
        info.policy = 0;
        info.create_time = info.update_time = System.currentTimeMillis();
        info.expire = info.create_time + DOMAIN_LIFETIME;
        return info;
    }
}
