package com.calnotix.astraea.feed.cache;

import rx.Observable;
import rx.Subscriber;

/**
 * Forwards the object it is called with to readFeed, cast to Subscriber.
 */
final class LocalFeedLoadAction implements Observable.OnSubscribe {
    private final MainFeedLocalSource source;

    private LocalFeedLoadAction(MainFeedLocalSource source) {
        this.source = source;
    }

    public static Observable.OnSubscribe create(MainFeedLocalSource source) {
        return new LocalFeedLoadAction(source);
    }

    @Override
    public void call(Object o) {
        source.readFeed((Subscriber) o);
    }
}
