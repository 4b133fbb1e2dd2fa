package com.calnotix.astraea.feed.cache;

import f.e_2;
import f.k;

/**
 * Keeps the page given at creation, so the query runs for the page that was requested.
 */
final class MomentLocalLoadAction implements e_2.a_2 {
    private final MomentLocalSource source;

    private final int page;

    private MomentLocalLoadAction(MomentLocalSource source, int page) {
        this.source = source;
        this.page = page;
    }

    public static e_2.a_2 create(MomentLocalSource source, int page) {
        return new MomentLocalLoadAction(source, page);
    }

    @Override
    public void call(Object o) {
        // The object it is called with is cast to k and passed to queryMoments.
        source.queryMoments(page, (k) o);
    }
}
