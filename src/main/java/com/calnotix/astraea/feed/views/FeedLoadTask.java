/*
 * Runnable wrapper that calls the FeedFragment's reloadFeed when run, so that call can be posted
 * or delayed.
 */
package com.calnotix.astraea.feed.views;

final class FeedLoadTask implements Runnable {
    private final FeedFragment fragment;

    private FeedLoadTask(FeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    public static Runnable create(FeedFragment feedFragment) {
        return new FeedLoadTask(feedFragment);
    }

    @Override
    public void run() {
        this.fragment.reloadFeed();
    }
}
