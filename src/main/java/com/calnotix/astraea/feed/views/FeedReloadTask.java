/*
 * Runnable that calls the FeedFragment's loadMoreFailed when run, so that call can be deferred,
 * for example onto a handler.
 */
package com.calnotix.astraea.feed.views;

final class FeedReloadTask implements Runnable {
    private final FeedFragment fragment;

    private FeedReloadTask(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static Runnable create(FeedFragment feedFragment) {
        return new FeedReloadTask(feedFragment);
    }

    @Override
    public void run() {
        this.fragment.loadMoreFailed();
    }
}
