package com.calnotix.astraea.feed.cache;

import f.e_2;
import f.k;

/**
 * Holds a UserInfoCache and a tab id, so the page query runs only when call is invoked.
 */
final class CacheLoadAction implements e_2.a_2 {

    private final UserInfoCache cache;

    private final int tabId;

    private CacheLoadAction(UserInfoCache cache, int tabId) {
        this.cache = cache;
        this.tabId = tabId;
    }

    public static e_2.a_2 create(UserInfoCache cache, int tabId) {
        return new CacheLoadAction(cache, tabId);
    }

    @Override
    public void call(Object subscriber) {
        // The argument is cast to k. Any other type throws ClassCastException.
        cache.queryPage(tabId,(k) subscriber);
    }
}
