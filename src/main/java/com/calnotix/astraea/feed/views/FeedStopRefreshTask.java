/*
 * Runnable that calls the FeedFragment's loadMoreEnded when run, so that call can be deferred, for
 * example onto a handler.
 */
package com.calnotix.astraea.feed.views;

final class FeedStopRefreshTask implements Runnable {
    private final FeedFragment fragment;

    private FeedStopRefreshTask(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static Runnable create(FeedFragment feedFragment) {
        return new FeedStopRefreshTask(feedFragment);
    }

    @Override
    public void run() {
        this.fragment.loadMoreEnded();
    }
}
