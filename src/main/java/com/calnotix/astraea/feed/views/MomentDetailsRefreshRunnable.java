/*
 * Runnable that calls MomentDetailsActivity.onLoadMoreFailed each time it runs; it holds only the
 * activity given to create, so one instance can be posted more than once.
 */
package com.calnotix.astraea.feed.views;

final class MomentDetailsRefreshRunnable implements Runnable {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsRefreshRunnable(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static Runnable create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsRefreshRunnable(momentDetailsActivity);
    }

    @Override
    public void run() {
        this.momentDetailsActivity.onLoadMoreFailed();
    }
}
