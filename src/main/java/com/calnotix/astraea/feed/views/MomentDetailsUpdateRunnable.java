/*
 * Runnable that calls MomentDetailsActivity.onRefreshDone each time it runs; it holds only the
 * activity passed to create, so the same instance can be posted repeatedly.
 */
package com.calnotix.astraea.feed.views;

final class MomentDetailsUpdateRunnable implements Runnable {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsUpdateRunnable(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static Runnable create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsUpdateRunnable(momentDetailsActivity);
    }

    @Override
    public void run() {
        this.momentDetailsActivity.onRefreshDone();
    }
}
