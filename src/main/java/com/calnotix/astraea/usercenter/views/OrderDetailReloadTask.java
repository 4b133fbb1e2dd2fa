/*
 * Runnable that calls the order detail activity's loadMore when run, so the next page load can be
 * queued instead of invoked directly.
 */
package com.calnotix.astraea.usercenter.views;

final class OrderDetailReloadTask implements Runnable {
    private final OrderDetailActivity activity;

    private OrderDetailReloadTask(OrderDetailActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(OrderDetailActivity activity) {
        return new OrderDetailReloadTask(activity);
    }

    @Override
    public void run() {
        activity.loadMore();
    }
}
