/*
 * Adapts a UserInfoCache page read into an RxJava OnSubscribe, so each subscription calls
 * queryPage for the stored tab id and passes the subscriber through to receive the list,
 * completion or error directly.
 */
package com.calnotix.astraea.feed.cache;

import rx.Observable;
import rx.Subscriber;

final class CacheLoadAction implements Observable.OnSubscribe {

    private final UserInfoCache cache;

    private final int tabId;

    private CacheLoadAction(UserInfoCache cache, int tabId) {
        this.cache = cache;
        this.tabId = tabId;
    }

    public static Observable.OnSubscribe create(UserInfoCache cache, int tabId) {
        return new CacheLoadAction(cache, tabId);
    }

    @Override
    public void call(Object subscriber) {
        // The argument is cast to Subscriber. Any other type throws ClassCastException.
        cache.queryPage(tabId,(Subscriber) subscriber);
    }
}
