/*
 * Runnable that calls MomentDetailsActivity.onLoadMoreEnd when run; the activity comes from the
 * static create factory and no other state is kept, so repeated runs repeat that call.
 */
package com.calnotix.astraea.feed.views;

final class MomentDetailsReloadRunnable implements Runnable {
    private final MomentDetailsActivity momentDetailsActivity;

    private MomentDetailsReloadRunnable(MomentDetailsActivity momentDetailsActivity) {
        this.momentDetailsActivity = momentDetailsActivity;
    }

    public static Runnable create(MomentDetailsActivity momentDetailsActivity) {
        return new MomentDetailsReloadRunnable(momentDetailsActivity);
    }

    @Override
    public void run() {
        this.momentDetailsActivity.onLoadMoreEnd();
    }
}
