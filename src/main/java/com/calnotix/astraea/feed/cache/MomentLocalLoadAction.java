package com.calnotix.astraea.feed.cache;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps the page given at creation, so the query runs for the page that was requested.
 */
final class MomentLocalLoadAction implements Observable.OnSubscribe {
    private final MomentLocalSource source;

    private final int page;

    private MomentLocalLoadAction(MomentLocalSource source, int page) {
        this.source = source;
        this.page = page;
    }

    public static Observable.OnSubscribe create(MomentLocalSource source, int page) {
        return new MomentLocalLoadAction(source, page);
    }

    @Override
    public void call(Object o) {
        // The object it is called with is cast to Subscriber and passed to queryMoments.
        source.queryMoments(page, (Subscriber) o);
    }
}
