/*
 * Runnable that, when run, tells the order detail activity its load-more failed by calling
 * onLoadMoreFailed; it holds only the activity reference.
 */
package com.calnotix.astraea.usercenter.views;

final class OrderDetailStartTask implements Runnable {
    private final OrderDetailActivity activity;

    private OrderDetailStartTask(OrderDetailActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(OrderDetailActivity activity) {
        return new OrderDetailStartTask(activity);
    }

    @Override
    public void run() {
        activity.onLoadMoreFailed();
    }
}
