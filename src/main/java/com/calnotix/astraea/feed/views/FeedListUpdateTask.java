/*
 * Runnable that, when run, passes a stored list to the FeedFragment's appendMoments, so the append
 * can be posted to run later.
 */
package com.calnotix.astraea.feed.views;

import java.util.List;

final class FeedListUpdateTask implements Runnable {
    private final FeedFragment fragment;
    /**
     * Stored as the same reference passed to create, not a copy.
     */
    private final List list;

    private FeedListUpdateTask(FeedFragment feedFragment, List list) {
        this.fragment = feedFragment;
        this.list = list;
    }

    public static Runnable create(FeedFragment feedFragment, List list) {
        return new FeedListUpdateTask(feedFragment, list);
    }

    @Override
    public void run() {
        this.fragment.appendMoments(this.list);
    }
}
