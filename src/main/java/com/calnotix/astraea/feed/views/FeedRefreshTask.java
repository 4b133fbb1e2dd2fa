/*
 * Runnable that calls the FeedFragment's scrollToTop when run, so the scroll can be deferred, for
 * example onto a handler.
 */
package com.calnotix.astraea.feed.views;

final class FeedRefreshTask implements Runnable {
    private final FeedFragment fragment;

    private FeedRefreshTask(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static Runnable create(FeedFragment feedFragment) {
        return new FeedRefreshTask(feedFragment);
    }

    @Override
    public void run() {
        this.fragment.scrollToTop();
    }
}
