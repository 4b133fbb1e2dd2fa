package com.calnotix.astraea.feed.cache;

import f.e_2;
import f.k;

/**
 * Forwards the object it is called with to readFeed, cast to k.
 */
final class LocalFeedLoadAction implements e_2.a_2 {
    private final MainFeedLocalSource source;

    private LocalFeedLoadAction(MainFeedLocalSource source) {
        this.source = source;
    }

    public static e_2.a_2 create(MainFeedLocalSource source) {
        return new LocalFeedLoadAction(source);
    }

    @Override
    public void call(Object o) {
        source.readFeed((k) o);
    }
}
